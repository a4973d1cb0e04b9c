/*
 * Workbench-window action that launches the remote assistant executable from the install's
 * toolchain bin directory, passing a two-letter language code taken from the osgi.nl property. A
 * launch made while neither this class nor RemoteConfigHandler holds a process is stored in the
 * static process field, wrapped in an IProcess and shown in a new console. A background watcher
 * polls that field every 500 ms. When the watcher sees the process end, or the workbench closing,
 * it clears the field; on a normal exit it also resets the output monitor's static flags and
 * refreshes the Project Explorer on the UI thread. While a tracked process exists, further runs
 * start extra untracked copies with no console.
 */
package remote;

import autoStart.MRSLaunchConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Action that starts the MRSRemoteAssistant tool
 */
public class RemoteConfigAction implements IWorkbenchWindowActionDelegate {

    /** The running MRSRemoteAssistant process */
    public static volatile Process process = null;
    /** Periodic watcher of the started process */
    private static ScheduledFuture<?> scheduledFuture = null;
    /** processConsole: console process */
    public static ProcessConsole processConsole;

    /**
     * <p>
     * Function: Starts MRSRemoteAssistant.exe for remote debug configuration
     * <p>
     *
     * @param action
     */
    public void run(IAction action) {

        // Only the exact value zh_CN selects the Chinese argument; any other locale, such as zh_TW
        // or en_US, is passed to the tool as en.
        String lang = System.getProperty("osgi.nl");
        if (lang.equals("zh_CN")) {
            lang = "zh";
        } else {
            lang = "en";
        }

        // Get the active window from the workbench
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        // get install path
        String iocInstallPath =
                new File(Platform.getInstallLocation().getURL().getFile() + "toolchain" + File.separator + "OpenOCD"
                        + File.separator + "bin").getAbsolutePath();

        // The install URL's file part is joined to toolchain by plain string concatenation, so the
        // result depends on that part ending in a separator; getAbsolutePath then gives the
        // directory that must contain the executable.
        String assistantPath = iocInstallPath + File.separator + "MRSRemoteAssistant.exe";
        File localFile = new File(assistantPath);

        // A missing executable ends the action with an error dialog naming the directory searched,
        // before any process, console or watcher state is touched.
        if (!localFile.exists()) {
            MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1,
                    NLS.bind(Messages.RemoteConfigAction_2, iocInstallPath));
            return;
        }

        // if process is null,so create process
        // Start MRSRemoteAssistant.exe for GUI config
        if (process == null && RemoteConfigHandler.process == null) {
            // Only one tracked instance is shared by this action and RemoteConfigHandler. Either
            // one's live process sends a new request to the untracked launch below.
            // The watcher may clear the field as soon as the tool ends, so the console takes the
            // process from this local.
            Process started;
            try {
                // The field is set inside the try so the tool counts as tracked at once; if
                // DebugPlugin.exec throws CoreException, neither the field nor started is
                // assigned, and the action returns after showing the message.
                started = process = DebugPlugin.exec(new String[] { assistantPath, lang }, null, null);
            } catch (CoreException e) {
                MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1, e.getMessage());
                e.printStackTrace();
                return;
            }

            // Only a non-null result gets a console and a watcher; the branch returns afterwards
            // either way, so it never falls through to the untracked launch below.
            if (started != null) {
                IContainer container = null;

                // Wrap the process in an IProcess so it can be shown in a console
                ILaunchConfiguration launchConfiguration =
                        new MRSLaunchConfiguration(Messages.RemoteConfigAction_0, container);
                // The same IProcess becomes the console's process attribute below, which is what
                // lets the cleanup loop on a later run ask whether it has terminated.
                IProcess runtimePrc =
                        new MRSIOCRuntimeProcess(new Launch(launchConfiguration, ILaunchManager.RUN_MODE, null),
                                started, Messages.RemoteConfigAction_0, new HashMap<String, String>());

                // The static processConsole is assigned only here, so it refers to the console of
                // the latest tracked start made by this class.
                processConsole = new ProcessConsole(runtimePrc, new ConsoleColorProvider());
                processConsole.setAttribute(IDebugUIConstants.ATTR_CONSOLE_PROCESS, runtimePrc);

                ConsolePlugin plugin = ConsolePlugin.getDefault();
                IConsoleManager conMan = plugin.getConsoleManager();
                // Get the old console process, and delete it if it is killed,
                // otherwise it will always appear in the new debug session
                IConsole[] existing = conMan.getConsoles();
                // Only ProcessConsoles whose attached IProcess reports termination are removed;
                // consoles of running processes and consoles without a process attribute stay
                // listed.
                for (int i = 0; i < existing.length; i++) {
                    if (existing[i] instanceof ProcessConsole) {
                        ProcessConsole console = (ProcessConsole) existing[i];
                        Object o = console.getAttribute(IDebugUIConstants.ATTR_CONSOLE_PROCESS);
                        if (o != null && o instanceof IProcess && ((IProcess) o).isTerminated()) {
                            conMan.removeConsoles(new IConsole[] { console });
                        }
                    }
                }
                // The new console is added after the snapshot in existing was taken, so the
                // cleanup loop never inspects it.
                conMan.addConsoles(new IConsole[] { processConsole });

                // The watcher reads the static field rather than started, so it follows whichever
                // process is tracked at each poll, including ones from later starts.
                Runnable runnable = new Runnable() {
                    public void run() {
                        // Special handling when closing
                        if (PlatformUI.getWorkbench().isClosing()) {
                            // On workbench shutdown the tracked tool is destroyed along with it,
                            // and the field is cleared so any later poll returns early.
                            if (process != null) {
                                process.destroy();
                                process = null;
                            }
                            return;
                        }

                        if (process == null)
                            return;
                        // Termination is found by polling; clearing the field before the UI work
                        // lets the next call start a new tracked instance even while the refresh
                        // is pending.
                        if (process != null && !process.isAlive()) {
                            process = null;

                            // reset the ioc_connected, block_ui and gdb_server_stop flags
                            MRSIOCOutputStreamMonitor.iocConnected = false;
                            MRSIOCOutputStreamMonitor.blockUI = false;
                            MRSIOCOutputStreamMonitor.gdbServerStop = false;

                            // syncExec blocks the watcher thread until the UI thread has run the
                            // refresh, so the next poll cannot begin before it finishes.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // No window is active while the workbench closes its windows; then
                                    // there is no view to refresh.
                                    IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                    IWorkbenchPage page = activeWindow == null ? null : activeWindow.getActivePage();
                                    IWorkbenchPart part =
                                            page == null ? null : page.findView("org.eclipse.ui.navigator.ProjectExplorer");
                                    // findView gives null when the Project Explorer is not open,
                                    // and then nothing is refreshed.
                                    if (part != null) {
                                        // The view is activated only when already visible, so a
                                        // hidden explorer is refreshed without being brought to
                                        // the front.
                                        if (page.isPartVisible(part)) {
                                            page.activate(part);
                                        }
                                        NavigatorContentService contentService = (NavigatorContentService) Adapters
                                                .adapt(part, INavigatorContentService.class);
                                        if (contentService != null) {
                                            CommonViewer viewer =
                                                    (CommonViewer) contentService.getViewer();
                                            ISelection currentSelection = viewer.getSelection();
                                            // The current selection is set back on the viewer
                                            // before the refresh, so it is applied again to the
                                            // tree.
                                            viewer.setSelection(currentSelection);
                                            viewer.refresh();
                                        } else {
                                            // A view that cannot be adapted is only logged through
                                            // the navigator plugin, so the UI thread carries on
                                            // without an exception.
                                            WorkbenchNavigatorPlugin
                                                    .log("Could not acquire INavigatorContentService"
                                                            + " from part (\"" + part.getTitle() + "\").", null);
                                        }
                                    }
                                }
                            });
                        }

                    }
                };

                // Only the first tracked start schedules a watcher, with a 500 ms initial delay
                // and 500 ms between the end of one poll and the start of the next; runnables
                // built on later starts are dropped, as the first one already polls the shared
                // field.
                if (scheduledFuture == null) {
                    ScheduledExecutorService service = Executors.newScheduledThreadPool(6);
                    scheduledFuture = service.scheduleWithFixedDelay(runnable, 500, 500, TimeUnit.MILLISECONDS);
                }
            }

            return;
        }

        // if process is not null, open MRSRemoteAssistant.exe directly
        try {
            // Reached only while a tracked process exists in either class; this copy is not
            // stored, watched or given a console, so its exit changes no state.
            DebugPlugin.exec(new String[] { assistantPath, lang }, null, null);
        } catch (CoreException e) {
            MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The delegate keeps no selection or window state, so this and the next two callbacks do
     * nothing.
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }
}
