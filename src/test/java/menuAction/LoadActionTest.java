/*
 * Drives LoadAction end to end through its dialog. The cases are loading a project folder in place
 * by its .project or by a .wvproj file, refusing a project name with a forbidden character, and
 * passing a .wvsln solution to cmd. The load helper queues a timer that fills and confirms the
 * LoadDialog once it shows, and starts a UI watcher that collects the texts of the dialogs that
 * follow. cleanUp removes every project located under the temporary folder from the workspace
 * without deleting its files, and it deletes programs.log.
 */
package menuAction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import autoStart.MRSUtils;

import importDialog.LoadDialog;
import importDialog.Messages;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testrunner.UI;

class LoadActionTest {
	private static final File LOG = new File(Platform.getInstallLocation().getURL().getFile(), "programs.log");

	@TempDir
	Path dir;

	@AfterEach
	void cleanUp() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// getLocation can be null for a project without a local location, so it is checked
			// before projects under this test's folder are matched.
			if (project.getLocation() != null && project.getLocation().toFile().toPath().startsWith(dir)) {
				// NEVER_DELETE_PROJECT_CONTENT leaves the files for the TempDir cleanup; FORCE
				// removes the project even if it is out of sync.
				project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			}
		}
		LOG.delete();
	}

	@Test
	void loadsProjectFolderInPlace() throws Exception {
		Path plain = folder("plain", "loadedPlain");
		Path named = folder("named", "innerName");
		// The .wvproj is named loadedNamed while .project says innerName; the checks below expect
		// a project named after the .wvproj file.
		Files.createFile(named.resolve("loadedNamed.wvproj"));

		assertEquals(List.of(), load(plain.resolve(".project")));
		assertEquals(List.of(), load(named.resolve("loadedNamed.wvproj")));
		// loading a folder again only reopens its project
		assertEquals(List.of(), load(plain.resolve(".project")));

		// Each loaded project must be open and stay in its folder. It must gain a .template and a
		// .wvproj named after it, lose old.launch, and get a launch file that names the project
		// and has no ilg.gnumcueclipse reference.
		for (String name : new String[] { "loadedPlain", "loadedNamed" }) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			assertTrue(project.isOpen(), name);
			Path location = project.getLocation().toFile().toPath();
			assertTrue(location.startsWith(dir), location.toString());
			assertTrue(Files.exists(location.resolve(".template")));
			assertTrue(Files.exists(location.resolve(name + ".wvproj")));
			assertFalse(Files.exists(location.resolve("old.launch")));
			String launch = Files.readString(location.resolve(name + ".launch"));
			assertTrue(!launch.contains("ilg.gnumcueclipse") && launch.contains("value=\"" + name + "\""), launch);
		}
	}

	@Test
	void refusesNameWithForbiddenCharacter() throws Exception {
		Path folder = folder("bad", "bad#name");

		List<String> dialogs = load(folder.resolve(".project"));

		// Exactly one dialog is expected: a warning starting with NewImportDialog_10 that names
		// the # character through AutoStartLoop_WarningInfo. No bad#name project may be created.
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0).startsWith(Messages.NewImportDialog_10), dialogs.get(0));
		assertTrue(dialogs.get(0).contains(NLS.bind(importOperation.Messages.AutoStartLoop_WarningInfo, '#')), dialogs.get(0));
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("bad#name").exists());
	}

	@Test
	void opensSolutionThroughCmd() throws Exception {
		// Precondition: if isMRSStandard is false, the test fails here rather than at the log
		// check.
		assertTrue(MRSUtils.isMRSStandard());
		Path solution = Files.writeString(dir.resolve("my solution.wvsln"), "");

		assertEquals(List.of(), load(solution));

		// Waits up to 10 s for programs.log to hold "cmd /c " followed by the solution path, space
		// included and not quoted.
		assertTrue(UI.waitFor(() -> LOG.exists() && Files.readAllLines(LOG.toPath()).contains("cmd /c " + solution), 10000));
	}

	/** A project folder: a .project naming the project and a launch file of the former toolchain. */
	private Path folder(String folder, String name) throws Exception {
		Path path = Files.createDirectories(dir.resolve(folder));
		Files.writeString(path.resolve(".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>"
				+ name + "</name><comment></comment><projects></projects></projectDescription>\n");
		// A launch file with the ilg.gnumcueclipse OpenOCD launch type that names project old;
		// after loading it must be gone.
		Files.writeString(path.resolve("old.launch"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<launchConfiguration type=\"ilg.gnumcueclipse.debug.gdbjtag.openocd.launchConfigurationType\">\n"
				+ "<stringAttribute key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"old\"/>\n</launchConfiguration>\n",
				StandardCharsets.UTF_8);
		return path;
	}

	/**
	 * Runs the Load action: types the path into its dialog and presses OK, then answers the dialogs
	 * that follow with their default button and returns their texts.
	 */
	private static List<String> load(Path file) throws Exception {
		// One-element array, so the timer's Runnable can store the watcher it starts for load to
		// return.
		UI.Watcher[] after = new UI.Watcher[1];
		Runnable typist = new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread every 50 ms until a visible LoadDialog shell exists. The
				// watcher starts just before OK is pressed, so only the dialogs after the
				// LoadDialog are collected.
				for (Shell shell : UI.display().getShells()) {
					if (shell.getData() instanceof LoadDialog && shell.isVisible()) {
						try {
							after[0] = UI.watch(null);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						field(shell).setText(file.toString());
						shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// No LoadDialog yet, so the typist reschedules itself.
				UI.display().timerExec(50, this);
			}
		};
		UI.run(() -> {
			// Queued before action.run, so the typist can fire once the dialog shows during the
			// action.
			UI.display().timerExec(50, typist);
			LoadAction action = new LoadAction();
			action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			action.run(null);
		});
		// after[0] is set only once the typist has found the dialog; stop returns the texts of the
		// dialogs seen since watch.
		return after[0].stop();
	}

	/**
	 * Depth-first search for the first editable Text, which the typist uses as the dialog's path
	 * field.
	 */
	private static Text field(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text && ((Text) child).getEditable()) {
				return (Text) child;
			}
			Text found = child instanceof Composite ? field((Composite) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
