/*
 * Handles a menu action that asks for a file with LoadDialog and acts on the file's extension. For
 * a .wvsln file it opens the file through cmd when MRSUtils.isMRSStandard() holds, and otherwise
 * shows a warning. A .wvproj or .project file makes ImportUtil import the folder that holds it.
 * Any exception is printed and shown in an error dialog. init must run before run, because run
 * uses the stored window's shell.
 */
package menuAction;

import autoStart.MRSUtils;

import importDialog.LoadDialog;
import importDialog.Messages;

import importOperation.ImportUtil;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LoadAction implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow myWindow;

	@Override
	public void run(IAction action) {

		LoadDialog dialog = new LoadDialog( myWindow.getShell());
		if( dialog.open() == Window.OK) {
			File file = new File( dialog.getFilePath());
			try {
				// Extensions are matched case-sensitively on the end of the name, and any other
				// ending does nothing.
				if(file.getName().endsWith(".wvsln")) {
					if(MRSUtils.isMRSStandard()) {
						changeSolution( file);
					}else {
						MessageDialog.openWarning( myWindow.getShell(), Messages.NewImportDialog_12, Messages.NewImportDialog_13);
					}
				}else if(file.getName().endsWith(".wvproj") || file.getName().endsWith(".project")) {
					ImportUtil.importProjectFromFolder( file.getParentFile().getAbsolutePath(), new NullProgressMonitor(), null);
				}
			}catch(Exception e) {
				e.printStackTrace();
				MessageDialog.openError( myWindow.getShell(), Messages.NewImportDialog_10, e.getMessage());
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

	/**
	 * Runs cmd /c with the quoted absolute path and returns at once, without waiting for cmd to
	 * finish.
	 */
	public static void changeSolution( File saveFile) throws Exception {
		// 打开
		String openCommand = "cmd /c \"" + saveFile.getAbsolutePath() + "\"";
		Runtime.getRuntime().exec(openCommand);
	}

}
