/*
 * Handles a menu action that lets the user pick a .wvsln file and opens it by running cmd /c with
 * the quoted path. The action waits for cmd to exit, and init must have stored the window before
 * run is called.
 */
package menuAction;

import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenSlnAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow myWindow;

	@Override
	public void run(IAction action) {

		FileDialog fileDialog = new FileDialog( myWindow.getShell(), SWT.OPEN);
		String[] exts = {"*.wvsln"};
		fileDialog.setFilterExtensions( exts);

		String filePath = fileDialog.open();
		// A null path means the dialog was cancelled, so nothing is started.
		if( filePath != null) {
			try {
				String openCommand = "cmd /c \"" + filePath + "\"";
				Process process = Runtime.getRuntime().exec(openCommand);
				// waitFor holds the calling UI thread until cmd exits, and the process is
				// destroyed only on exit code 0.
				int retCode = process.waitFor();
				if( retCode == 0) {
					if( process != null) process.destroy();
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
		myWindow = window;
	}

}
