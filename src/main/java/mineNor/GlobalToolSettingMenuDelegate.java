/*
 * Workbench window action that opens the preferences dialog directly on the page whose id is set
 * in run. Only run does work; the selection, init and dispose callbacks are empty.
 */
package mineNor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * 
 * Opens the global toolchain paths preference page.
 */
public class GlobalToolSettingMenuDelegate implements IWorkbenchWindowActionDelegate {
	public void run(IAction action) {
		// ID of the desired preference page
		String idPref = "ilg.gnumcueclipse.managedbuild.cross.riscv.preferencePage.globalToolchainsPaths";
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell s = window.getShell();
		// The dialog is parented on the active window's shell. The null displayed-ids argument
		// leaves the normal set of preference pages listed, and no data is passed to the page.
		PreferencesUtil.createPreferenceDialogOn(s, idPref, null, null).open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}
