/*
 * Starts a JUnit run on its own thread once the workbench is up, if a system property asks for it.
 * The run waits for the workbench window and early start-up jobs. It finds compiled test classes
 * in the host bundle and runs them through a launcher limited to the Jupiter engine. Then it
 * reports the counts and posts the close to the UI thread.
 */
package testrunner;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the test classes of this fragment inside the running workbench when the system property
 * mcuide.test is set (to "all" or to a part of the class names to run), prints the closing line
 * "N passed, N failed" and closes the workbench.
 */
public class TestStartup implements IStartup {

	public void earlyStartup() {
		String filter = System.getProperty("mcuide.test");
		// Without the property the contribution returns at once, so ordinary workbench sessions
		// run no tests.
		if (filter == null) {
			return;
		}
		// The run sleeps and blocks until the workbench window exists, so it must not hold up the
		// caller of earlyStartup.
		Thread thread = new Thread(() -> run(filter), "tests");
		thread.start();
	}

	private void run(String filter) {
		long passed = 0;
		// failed starts at 1 so that a crash before the summary, caught below, still prints a
		// failing count.
		long failed = 1;
		try {
			UI.waitForStartup();
			List<Class<?>> classes = findTestClasses(filter);
			// Auto-registration is switched off so only the Jupiter engine added here runs, with
			// no listeners or filters found through service loading.
			Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
					.enableTestEngineAutoRegistration(false)
					.enableTestExecutionListenerAutoRegistration(false)
					.enableLauncherSessionListenerAutoRegistration(false)
					.enableLauncherDiscoveryListenerAutoRegistration(false)
					.enablePostDiscoveryFilterAutoRegistration(false)
					.addTestEngines(new JupiterTestEngine()).build());
			LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
			for (Class<?> c : classes) {
				request.selectors(DiscoverySelectors.selectClass(c));
			}
			LauncherDiscoveryRequest discovery = request.build();
			SummaryGeneratingListener listener = new SummaryGeneratingListener();
			launcher.execute(discovery, listener, new ProgressListener());
			TestExecutionSummary summary = listener.getSummary();
			summary.printFailuresTo(new PrintWriter(System.out, true), 30);
			passed = summary.getTestsSucceededCount();
			// Failed containers are added so that a class whose setup fails is counted even when
			// none of its tests ran.
			failed = summary.getTestsFailedCount() + summary.getContainersFailedCount();
		} catch (Throwable e) {
			e.printStackTrace(System.out);
		}
		System.out.println();
		System.out.println(passed + " passed, " + failed + " failed");
		System.out.flush();
		// The workbench belongs to the UI thread; asyncExec posts the close there and lets this
		// thread end without waiting.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private List<Class<?>> findTestClasses(String filter) throws ClassNotFoundException {
		Bundle host = FrameworkUtil.getBundle(TestStartup.class);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// A recursive search for class files ending in Test; findEntries gives null when nothing
		// matches, which the loop guard covers.
		Enumeration<URL> entries = host.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// Example: /wizard/NewProjectWizardTest.class loses its leading slash and suffix and
			// becomes wizard.NewProjectWizardTest.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			// Nested classes, whose names hold $, are skipped; the filter matches as a substring,
			// so "wizard" selects every test class in that package.
			if (!name.contains("$") && ("all".equals(filter) || name.contains(filter))) {
				classes.add(host.loadClass(name));
			}
		}
		return classes;
	}
}
