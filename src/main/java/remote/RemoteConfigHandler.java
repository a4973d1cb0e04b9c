/*
 * Command handler that starts the remote assistant executable found in the install's toolchain bin
 * directory, with a language argument of zh or en. When neither this class nor RemoteConfigAction
 * holds a process, the new one is kept in the static process field, shown in a fresh console
 * through an IProcess wrapper, and checked every 500 ms by a background watcher. On exit the
 * watcher clears the field, resets the output monitor's connection, UI-block and server-stop
 * flags, and refreshes the Project Explorer on the UI thread; on workbench shutdown it destroys
 * the process instead. While a tracked process exists, further commands start untracked copies
 * only.
 */
package remote;

import autoStart.MRSLaunchConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Command handler that starts the MRSRemoteAssistant tool
 */
public class RemoteConfigHandler extends AbstractHandler {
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
     * @param event
     * @return always null
     * @throws ExecutionException
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {

        String lang = System.getProperty("osgi.nl");
        // Only zh_CN maps to zh; every other locale value, for example zh_TW, falls back to en.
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
        // The install location's file part is concatenated with toolchain directly, so the path
        // depends on that part ending in a separator; the absolute bin directory is also what the
        // error dialog reports.
        String assistantPath = iocInstallPath + File.separator + "MRSRemoteAssistant.exe";
        File localFile = new File(assistantPath);

        // Without the executable the command shows an error and returns null before any process,
        // console or watcher is created.
        if (!localFile.exists()) {
            MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1,
                    NLS.bind(Messages.RemoteConfigAction_2, iocInstallPath));
            return null;
        }

        // if process is null,so create process
        // Start MRSRemoteAssistant.exe for GUI config
        if (process == null && RemoteConfigAction.process == null) {
            // This handler and RemoteConfigAction share one tracked instance. A live process in
            // either sends this call to the untracked launch below.
            // The watcher may clear the field as soon as the tool ends, so the console takes the
            // process from this local.
            Process started;
            try {
                // The field is assigned together with the local so the shared check in
                // RemoteConfigAction sees a tracked process immediately; a CoreException from
                // DebugPlugin.exec leaves both unassigned, and the handler reports it and returns.
                started = process = DebugPlugin.exec(new String[] { assistantPath, lang }, null, null);
            } catch (CoreException e) {
                MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1, e.getMessage());
                e.printStackTrace();
                return null;
            }

            // Console and watcher are set up only for a non-null process, and the branch then
            // returns without reaching the untracked launch.
            if (started != null) {
                IContainer container = null;

                // Wrap the process in an IProcess so it can be shown in a console
                ILaunchConfiguration launchConfiguration =
                        new MRSLaunchConfiguration(Messages.RemoteConfigAction_0, container);
                // Storing this IProcess as the console's process attribute below is what lets a
                // later cleanup pass test isTerminated on it.
                IProcess runtimePrc =
                        new MRSIOCRuntimeProcess(new Launch(launchConfiguration, ILaunchManager.RUN_MODE, null),
                                started, Messages.RemoteConfigAction_0, new HashMap<String, String>());

                // processConsole is written only here, so it holds the console of this handler's
                // most recent tracked start.
                processConsole = new ProcessConsole(runtimePrc, new ConsoleColorProvider());
                processConsole.setAttribute(IDebugUIConstants.ATTR_CONSOLE_PROCESS, runtimePrc);

                ConsolePlugin plugin = ConsolePlugin.getDefault();
                IConsoleManager conMan = plugin.getConsoleManager();
                // Get the old console process, and delete it if it is killed,
                // otherwise it will always appear in the new debug session
                IConsole[] existing = conMan.getConsoles();
                // The loop removes only ProcessConsoles whose IProcess has terminated; live
                // consoles and consoles with no process attribute are kept.
                for (int i = 0; i < existing.length; i++) {
                    if (existing[i] instanceof ProcessConsole) {
                        ProcessConsole console = (ProcessConsole) existing[i];
                        Object o = console.getAttribute(IDebugUIConstants.ATTR_CONSOLE_PROCESS);
                        if (o != null && o instanceof IProcess && ((IProcess) o).isTerminated()) {
                            conMan.removeConsoles(new IConsole[] { console });
                        }
                    }
                }
                // Adding after the snapshot in existing means the cleanup loop never sees the new
                // console.
                conMan.addConsoles(new IConsole[] { processConsole });

                // The watcher works on the static field, not on started, so a single watcher
                // covers every later tracked start as well.
                Runnable runnable = new Runnable() {
                    public void run() {
                        // Special handling when closing
                        if (PlatformUI.getWorkbench().isClosing()) {
                            // During workbench shutdown the tool is destroyed and the field
                            // cleared, and the exited-process handling below is skipped.
                            if (process != null) {
                                process.destroy();
                                process = null;
                            }
                            return;
                        }

                        if (process == null)
                            return;
                        // Clearing the field before the UI refresh lets a new command start a
                        // tracked instance right away once the tool has exited.
                        if (process != null && !process.isAlive()) {
                            process = null;

                            // reset the ioc_connected, block_ui and gdb_server_stop flags
                            MRSIOCOutputStreamMonitor.iocConnected = false;
                            MRSIOCOutputStreamMonitor.blockUI = false;
                            MRSIOCOutputStreamMonitor.gdbServerStop = false;

                            // syncExec holds the watcher thread until the Project Explorer refresh
                            // has run on the UI thread, so polls never overlap with a pending
                            // refresh.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    // No window is active while the workbench closes its windows; then
                                    // there is no view to refresh.
                                    IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                    IWorkbenchPage page = activeWindow == null ? null : activeWindow.getActivePage();
                                    IWorkbenchPart part =
                                            page == null ? null : page.findView("org.eclipse.ui.navigator.ProjectExplorer");
                                    // With no Project Explorer open, findView returns null and no
                                    // refresh happens.
                                    if (part != null) {
                                        // Activation happens only for a visible view, so a hidden
                                        // explorer is refreshed without being brought forward.
                                        if (page.isPartVisible(part)) {
                                            page.activate(part);
                                        }
                                        NavigatorContentService contentService = (NavigatorContentService) Adapters
                                                .adapt(part, INavigatorContentService.class);
                                        if (contentService != null) {
                                            CommonViewer viewer =
                                                    (CommonViewer) contentService.getViewer();
                                            ISelection currentSelection = viewer.getSelection();
                                            // The selection is set again on the viewer before the
                                            // refresh.
                                            viewer.setSelection(currentSelection);
                                            viewer.refresh();
                                        } else {
                                            // A view that cannot be adapted is logged, not thrown,
                                            // so the watcher keeps running.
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

                // A watcher is scheduled only once for this class: 500 ms after the first tracked
                // start and then 500 ms after each poll ends; later runnables are discarded since
                // the existing one reads the same field.
                if (scheduledFuture == null) {
                    ScheduledExecutorService service = Executors.newScheduledThreadPool(6);
                    scheduledFuture = service.scheduleWithFixedDelay(runnable, 500, 500, TimeUnit.MILLISECONDS);
                }
            }

            return null;
        }

        // if process is not null,
        // open MRSRemoteAssistant.exe
        try {
            // Reached only while either class tracks a process; this copy gets no console, watcher
            // or field, so its exit changes no state.
            DebugPlugin.exec(new String[] { assistantPath, lang }, null, null);
        } catch (CoreException e) {
            MessageDialog.openError(window.getShell(), Messages.RemoteConfigAction_1, e.getMessage());
            e.printStackTrace();
            return null;
        }

        // The result is null on every path: tracked start, untracked launch, missing executable or
        // failed launch.
        return null;
    }
}
