/*
 * Drives two SWT user interfaces on the workbench display. The new-solution dialog is opened
 * without blocking and operated by finding its widgets and firing events at them, and the
 * toolchain page is built in a bare shell. Widgets are found by walking the control tree in
 * creation order, so the helpers depend on each Text directly following its Label. The dialog test
 * sets configuration-scope preferences before opening the dialog and puts back the earlier values
 * afterwards.
 */
package wizard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import testrunner.UI;

/** The solution dialog and the toolchain page, which no wizard opens yet. */
public class NewSolutionDialogTest {

	/**
	 * Each row gives a preference node, a key and a value; the dialog is expected to show each
	 * value.
	 */
	private static final String[][] PREFERENCES = {
			{ "ilg.gnumcueclipse.debug.gdbjtag.openocd", "executable.name", "openocd" },
			{ "ilg.gnumcueclipse.debug.gdbjtag.openocd", "install.folder", "/opt/openocd/bin" },
			{ "ilg.gnumcueclipse.managedbuild.cross", "buildTools.path", "/opt/build/bin" },
			{ "ilg.gnumcueclipse.managedbuild.cross.arm", "toolchain.path.962691777", "/opt/arm/bin" },
			{ "ilg.gnumcueclipse.managedbuild.cross.riscv", "toolchain.path.512258282", "/opt/riscv/bin" } };

	/**
	 * Walks depth-first, adding each control before its descendants, so the list follows creation
	 * order within each parent.
	 */
	private static List<Control> controls(Composite parent, List<Control> all) {
		for (Control child : parent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				controls((Composite) child, all);
			}
		}
		return all;
	}

	/**
	 * Fires a Selection event at the first Button showing JFace's OK text; get() throws
	 * NoSuchElementException when there is none.
	 */
	private static void pressOk(Shell shell) {
		controls(shell, new ArrayList<Control>()).stream()
				.filter(c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText())).findFirst()
				.get().notifyListeners(SWT.Selection, new Event());
	}

	/** The text field that follows the label. */
	private static Text field(Shell shell, String label) {
		List<Control> all = controls(shell, new ArrayList<Control>());
		int i = 0;
		// Throws IndexOutOfBoundsException if no Label has exactly this text, and the cast below
		// fails if the next control is not a Text.
		while (!(all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText()))) {
			i++;
		}
		return (Text) all.get(i + 1);
	}

	@Test
	public void okWarnsWithoutASolutionPathAndReturnsThePathsPrefilledFromThePreferences() throws Exception {
		// Saves each key's prior value, null when unset, before overriding it, so the finally
		// block can restore it.
		String[] old = new String[PREFERENCES.length];
		for (int i = 0; i < PREFERENCES.length; i++) {
			IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES[i][0]);
			old[i] = node.get(PREFERENCES[i][1], null);
			node.put(PREFERENCES[i][1], PREFERENCES[i][2]);
		}
		NewSolutionDialog dialog = UI.sync(() -> {
			NewSolutionDialog d = new NewSolutionDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// Without this, open() would run its own event loop until the dialog closed, and
			// UI.sync would not return.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			List<String> warnings = UI.dialogs(null, () -> pressOk(dialog.getShell()));
			assertEquals(1, warnings.size());
			assertTrue(warnings.get(0).startsWith(Messages.NewSolutionDialog_13), warnings.get(0));
			assertTrue(warnings.get(0).contains(Messages.NewSolutionDialog_14), warnings.get(0));
			// Pressing OK with an empty path must leave the dialog open.
			assertTrue(UI.sync(() -> dialog.getShell() != null && dialog.getShell().isVisible()));
			assertEquals("", dialog.getFilePath());

			UI.run(() -> {
				field(dialog.getShell(), "New Solution Path:").setText("/work/demo.wvsln");
				field(dialog.getShell(), "OpenOCD Name:").setText("openocd-wch");
				pressOk(dialog.getShell());
			});
			// The typed name "openocd-wch" replaces the preference's "openocd", while the other
			// four paths keep the values set above.
			assertEquals(Window.OK, dialog.getReturnCode());
			assertEquals("/work/demo.wvsln", dialog.getFilePath());
			assertEquals("openocd-wch", dialog.getOpenocdName());
			assertEquals("/opt/openocd/bin", dialog.getOpenocdPath());
			assertEquals("/opt/build/bin", dialog.getBuildToolsPath());
			assertEquals("/opt/arm/bin", dialog.getArmTcPath());
			assertEquals("/opt/riscv/bin", dialog.getRvTcPath());
		} finally {
			UI.run(dialog::close);
			for (int i = 0; i < PREFERENCES.length; i++) {
				IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(PREFERENCES[i][0]);
				// Keys that had no value are removed rather than set, so the configuration scope
				// ends as it started.
				if (old[i] == null) {
					node.remove(PREFERENCES[i][1]);
				} else {
					node.put(PREFERENCES[i][1], old[i]);
				}
			}
		}
	}

	@Test
	public void theToolchainIndexFollowsTheCompilerChoice() throws Exception {
		UI.run(() -> {
			Shell shell = new Shell(UI.display());
			try {
				NewWizardToolchainPage page = new NewWizardToolchainPage();
				page.createControl(shell);
				assertEquals(0, page.getTcIndex());
				Combo combo = (Combo) controls(shell, new ArrayList<Control>()).stream()
						.filter(c -> c instanceof Combo).findFirst().get();
				assertArrayEquals(NewProjectWizard.toolchainNames, combo.getItems());
				// Combo.select sends no Selection event, so the page's index has to follow the
				// combo without one.
				combo.select(1);
				assertEquals(1, page.getTcIndex());
				assertTrue(page.isPageComplete());
				// By JFace's default, a page that belongs to no wizard has no next page, so it
				// cannot flip even when complete.
				assertFalse(page.canFlipToNextPage());
			} finally {
				shell.dispose();
			}
		});
	}
}
