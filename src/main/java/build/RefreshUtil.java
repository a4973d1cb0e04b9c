package build;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers to refresh projects and the workspace.
 *
 */
public class RefreshUtil {

	/**
	 * Save all editors, reopen the given project and refresh its files.
	 * @param project - The Project to refresh
	 */
	public static void refreshProject( final IProject project ) {
		// The save and close/reopen run on the UI thread via syncExec, because saving editors
		// touches the workbench.
		Job updateJob = new Job("Update Resource") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display display = Display.getDefault();
				final CoreException[] failure = new CoreException[1];

				// With a disposed display the job does nothing and still reports OK; a failed close or
				// reopen is the job's result.
				if (!display.isDisposed()) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Editors are saved without a confirmation prompt before the project
							// closes, so unsaved edits go to disk first.
							PlatformUI.getWorkbench().saveAllEditors(false);
							try {
								project.close( new NullProgressMonitor() );
								project.open( new NullProgressMonitor() );

							} catch (CoreException e) {
								failure[0] = e;
							}
						}
					};
					display.syncExec(runnable);
				}

				return failure[0] == null ? Status.OK_STATUS : failure[0].getStatus();
			}

		};
		// Both jobs use the same 500 ms delay and no scheduling rule, so their relative order is
		// not fixed.
		updateJob.schedule(500);

		Job refreshJob = new Job("Refresh") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Display display = Display.getDefault();

				if (!display.isDisposed()) {
					Runnable runnable = new Runnable() {
						public void run() {
							try {
								project.refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
					};
					display.syncExec(runnable);
				}

				return Status.OK_STATUS;
			}

		};
		refreshJob.schedule(500);
	}

	/**
	 * Runs synchronously on the caller's thread; a failing project is printed and the remaining
	 * projects are still refreshed.
	 */
	public static void refreshWorkspace(){
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		for ( IProject project : projects ) {
			try {
				project.refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

}
