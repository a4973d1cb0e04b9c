/*
 * Checks the running product and its welcome page: the product id, application, splash handler and
 * intro must be as expected, and pressing the welcome page's "Project Templates" link must add
 * exactly one line to programs.log at the install location. UI work runs through UI.run and waits
 * use UI.waitFor. After each test, cleanUp deletes the log and closes any open intro, so the next
 * test starts with neither.
 */
package intro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import autoStart.MRSSplashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.splash.SplashHandlerFactory;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testrunner.UI;

@SuppressWarnings("restriction")
class WelcomeTest {
	/**
	 * programs.log in the install folder; the link test compares its whole content with one
	 * expected line, so cleanUp deletes it after every test.
	 */
	private static final File LOG = new File(Platform.getInstallLocation().getURL().getFile(), "programs.log");

	@AfterEach
	void cleanUp() throws Exception {
		LOG.delete();
		UI.run(() -> {
			IIntroManager manager = PlatformUI.getWorkbench().getIntroManager();
			if (manager.getIntro() != null) {
				manager.closeIntro(manager.getIntro());
			}
		});
	}

	@Test
	void runsAsTheProductWithSplashAndWelcome() throws Exception {
		IProduct product = Platform.getProduct();

		assertEquals("mcuide.product", product.getId());
		assertEquals("org.eclipse.ui.ide.workbench", product.getApplication());
		assertInstanceOf(MRSSplashHandler.class, SplashHandlerFactory.findSplashHandlerFor(product));
		assertTrue(PlatformUI.getWorkbench().getIntroManager().hasIntro());
	}

	@Test
	void welcomeLinkShowsFolderInExplorer() throws Exception {
		Properties empty = new Properties();
		empty.setProperty("param1", "");
		UI.run(() -> {
			// First with no parameters, then with param1 set to an empty string; the final
			// assertion expects neither call to add a line to the log.
			new BrowserIntroAction().run(null, new Properties());
			new BrowserIntroAction().run(null, empty);
			PlatformUI.getWorkbench().getIntroManager().showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
		});
		// One-element array, so the polling lambda can hand the found link out; a lambda can only
		// capture effectively final locals.
		ImageHyperlink[] link = new ImageHyperlink[1];
		assertTrue(UI.waitFor(() -> {
			link[0] = link(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Project Templates");
			// A width above zero shows the link has been laid out, not only created, before it is
			// pressed.
			return link[0] != null && link[0].getSize().x > 0;
		}, 5000));

		UI.run(() -> {
			// A press and a release of button 1 are sent in that order to act as a click on the
			// link.
			Event press = new Event();
			press.button = 1;
			link[0].notifyListeners(SWT.MouseDown, press);
			Event release = new Event();
			release.button = 1;
			link[0].notifyListeners(SWT.MouseUp, release);
		});

		// Only the link reached explorer: the actions without a folder did nothing.
		assertEquals(List.of("explorer template"), Files.readAllLines(LOG.toPath()));
	}

	/** The welcome page's link shown with this label. */
	private static ImageHyperlink link(Composite parent, String label) {
		// Depth-first search. When a Label with the given text turns up, the first ImageHyperlink
		// among that label's siblings is returned, so the label and the link must share a parent.
		// Otherwise each child Composite is searched in turn, and null means no match anywhere
		// below parent.
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && label.equals(((Label) child).getText())) {
				for (Control sibling : parent.getChildren()) {
					if (sibling instanceof ImageHyperlink) {
						return (ImageHyperlink) sibling;
					}
				}
			}
			ImageHyperlink found = child instanceof Composite ? link((Composite) child, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
