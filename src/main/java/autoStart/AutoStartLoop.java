package autoStart;

import java.util.HashSet;
import java.util.Set;

import importOperation.ImportUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Watches the workspace for as long as the workbench runs: a project whose name holds a character
 * that the build and debug tools cannot handle gets a warning, once per project name.
 */
public class AutoStartLoop extends Job {

	/** Pause between two looks at the workspace, in milliseconds. */
	private static final long PERIOD = 2000;

	private static AutoStartLoop instance;

	/** Names of the projects already warned of. */
	private final Set<String> warned = new HashSet<String>();

	private AutoStartLoop() {
		super(AutoStartLoop.class.getSimpleName());
		setSystem(true);
	}

	public static synchronized AutoStartLoop getInstance() {
		if (instance == null) {
			instance = new AutoStartLoop();
		}
		return instance;
	}

	/**
	 * Starts the loop; a loop already started goes on as it is.
	 */
	public synchronized void start() {
		if (getState() == Job.NONE) {
			schedule();
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The workspace closes after the workbench: the loop ends with it.
		if (monitor.isCanceled() || !PlatformUI.isWorkbenchRunning() || PlatformUI.getWorkbench().isClosing()) {
			return Status.OK_STATUS;
		}
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			String name = project.getName();
			for (char ch : ImportUtil.FORBIDDEN_CHAR) {
				if (name.indexOf(ch) != -1) {
					if (warned.add(name)) {
						warn(name, ch);
					}
					break;
				}
			}
		}
		schedule(PERIOD);
		return Status.OK_STATUS;
	}

	private void warn(final String name, final char ch) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				MessageDialog.openWarning(window == null ? null : window.getShell(),
						NLS.bind(Messages.AutoStartLoop_Warning, name), NLS.bind(Messages.AutoStartLoop_WarningInfo, ch));
			}
		});
	}
}
