/*
 * Covers the remote debug assistant end to end, and its output monitor on its own. The assistant
 * is started from the install location through RemoteConfigAction or the
 * remote.RemoteConfigCommand handler. The tests follow the static state shared by both classes and
 * MRSIOCOutputStreamMonitor: each class's process and processConsole, plus the iocConnected,
 * blockUI and gdbServerStop flags. Because that state is static, ready and end wait until no
 * tracked process remains and every flag is false, and end destroys whatever still runs. Monitor
 * tests feed a PipedOutputStream instead of a process, and registered checks the command and the
 * action set entries.
 */
package remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.views.console.ProcessConsole;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testrunner.UI;

/**
 * The remote debug assistant: RemoteConfigAction and RemoteConfigHandler start the stand-in
 * MRSRemoteAssistant.exe of the install location, show its output in a process console through
 * MRSIOCRuntimeProcess and MRSIOCOutputStreamMonitor, and follow its state lines.
 */
public class RemoteAssistantTest {

    private static final String COMMAND = "remote.RemoteConfigCommand";
    /**
     * The line separator the console text is expected to use; the monitor ends a line read as "\n"
     * with it.
     */
    private static final String NEWLINE = System.getProperty("line.separator", "\n");

    private static File tool() {
        return new File(Platform.getInstallLocation().getURL().getFile(),
                "toolchain/OpenOCD/bin/MRSRemoteAssistant.exe");
    }

    /**
     * A snapshot as a set, so a new console shows up in a before/after comparison.
     */
    private static Set<IConsole> consoles() {
        return new HashSet<IConsole>(Arrays.asList(ConsolePlugin.getDefault().getConsoleManager().getConsoles()));
    }

    private static String text(ProcessConsole console) throws Exception {
        return UI.sync(() -> console.getDocument().get());
    }

    private static void runAction() throws Exception {
        UI.run(() -> new RemoteConfigAction().run(null));
    }

    private static void runCommand() throws Exception {
        UI.run(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null));
    }

    /** The toolbar pulldown of DebugRemoteToolbarAction in the workbench window. */
    private static ActionContributionItem debugRemote() throws Exception {
        // Searches each toolbar in the window's cool bar for the item
        // remote.DebugRemoteToolbarAction, returning null when none holds it.
        return UI.sync(() -> {
            WorkbenchWindow window = (WorkbenchWindow) PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            for (IContributionItem item : window.getCoolBarManager2().getItems()) {
                if (item instanceof ToolBarContributionItem) {
                    IContributionItem found = ((ToolBarContributionItem) item).getToolBarManager()
                            .find("remote.DebugRemoteToolbarAction");
                    if (found instanceof ActionContributionItem) {
                        return (ActionContributionItem) found;
                    }
                }
            }
            return null;
        });
    }

    /** Waits until no tracked assistant runs and the watchers have reset the flags. */
    private static void waitForEnd() throws Exception {
        // Waits up to 15 s. The process fields and flags are static and outlive a test, so this
        // check keeps a test from starting with stale state.
        assertTrue(UI.waitFor(() -> RemoteConfigAction.process == null && RemoteConfigHandler.process == null
                && !MRSIOCOutputStreamMonitor.iocConnected && !MRSIOCOutputStreamMonitor.blockUI
                && !MRSIOCOutputStreamMonitor.gdbServerStop, 15000), "the assistant did not end");
    }

    @BeforeEach
    public void ready() throws Exception {
        // The tool must exist and be executable; the absent-tool test renames it away and back.
        assertTrue(tool().canExecute(), "stand-in missing: " + tool());
        waitForEnd();
    }

    @AfterEach
    public void end() throws Exception {
        // Destroys any tracked process still alive; waitForEnd then checks that the fields and
        // flags have been cleared.
        for (Process p : new Process[] { RemoteConfigAction.process, RemoteConfigHandler.process }) {
            if (p != null) {
                p.destroy();
            }
        }
        waitForEnd();
    }

    @Test
    public void actionStartsTheAssistantShowsItsOutputAndFollowsItsState() throws Exception {
        ActionContributionItem debugRemote = debugRemote();
        assertNotNull(debugRemote, "no remote debug toolbar pulldown");
        Set<IConsole> before = consoles();
        runAction();

        Process process = RemoteConfigAction.process;
        assertNotNull(process, "no tracked process");
        ProcessConsole console = RemoteConfigAction.processConsole;
        assertNotNull(console);
        // The console must be new: present in the manager now and absent before runAction.
        assertTrue(consoles().contains(console) && !before.contains(console), "no new console");
        IProcess runtime = console.getProcess();
        assertTrue(runtime instanceof MRSIOCRuntimeProcess, String.valueOf(runtime));
        assertTrue(runtime.getStreamsProxy().getOutputStreamMonitor() instanceof MRSIOCOutputStreamMonitor);
        assertEquals(Messages.RemoteConfigAction_0, runtime.getLabel());

        // The connected line sets iocConnected and reaches the console
        assertTrue(UI.waitFor(() -> MRSIOCOutputStreamMonitor.iocConnected, 10000), "never connected");
        // The remote debug toolbar pulldown is enabled while connected
        assertTrue(UI.waitFor(() -> debugRemote.getAction().isEnabled(), 3000), "remote debug not enabled");
        assertTrue(UI.waitFor(() -> console.getDocument().get().contains("#State:START REMOTE NEAR#"), 5000),
                text(console));
        // The received line is split after its marker and its doubled CR is folded
        assertTrue(UI.waitFor(() -> console.getDocument().get()
                .contains("#Remote COM Recv:" + NEWLINE + "target halted\r\npc: 0x00000000"), 5000), text(console));

        // The stopped line clears iocConnected
        assertTrue(UI.waitFor(() -> !MRSIOCOutputStreamMonitor.iocConnected, 10000), "never stopped");
        assertTrue(UI.waitFor(() -> !debugRemote.getAction().isEnabled(), 3000), "remote debug still enabled");
        // The assistant still runs for a second: set every flag, the watcher resets them once it ends
        assertTrue(process.isAlive());
        MRSIOCOutputStreamMonitor.iocConnected = true;
        MRSIOCOutputStreamMonitor.blockUI = true;
        MRSIOCOutputStreamMonitor.gdbServerStop = true;
        waitForEnd();
        assertFalse(process.isAlive());

        // The console keeps all the output and shows its process as ended
        assertTrue(UI.waitFor(() -> runtime.isTerminated()
                && console.getDocument().get().contains("Remote assistant closed"), 5000), text(console));
        assertTrue(text(console).startsWith("MRS Remote Assistant (stand-in), language: "), text(console));
    }

    @Test
    public void withTheToolAbsentTheActionShowsItsErrorAndStartsNothing() throws Exception {
        File tool = tool();
        File moved = new File(tool.getPath() + ".moved");
        assertTrue(tool.renameTo(moved));
        try {
            // The console left by any earlier run; a failed start must leave the field pointing at
            // it.
            ProcessConsole console = RemoteConfigAction.processConsole;
            Set<IConsole> before = consoles();
            List<String> dialogs = UI.dialogs(null, RemoteAssistantTest::runAction);
            assertEquals(1, dialogs.size(), dialogs.toString());
            // RemoteConfigAction_2 bound to the tool's folder, so the message names where the tool
            // was looked for.
            String expected = org.eclipse.osgi.util.NLS.bind(Messages.RemoteConfigAction_2,
                    tool.getParentFile().getAbsolutePath());
            assertTrue(dialogs.get(0).startsWith(Messages.RemoteConfigAction_1), dialogs.get(0));
            assertTrue(dialogs.get(0).contains(expected), dialogs.get(0));
            assertNull(RemoteConfigAction.process);
            assertSame(console, RemoteConfigAction.processConsole);
            assertEquals(before, consoles());

            // The command's handler too
            dialogs = UI.dialogs(null, RemoteAssistantTest::runCommand);
            assertEquals(1, dialogs.size(), dialogs.toString());
            assertTrue(dialogs.get(0).contains(expected), dialogs.get(0));
            assertNull(RemoteConfigHandler.process);
            assertEquals(before, consoles());
        } finally {
            // Restores the tool even when an assertion fails, since every other test needs it.
            assertTrue(moved.renameTo(tool));
        }
    }

    @Test
    public void handlerAndActionShareOneTrackedProcess() throws Exception {
        // The command runs the handler, which tracks its process; the action then adds no second one
        Set<IConsole> before = consoles();
        ProcessConsole actionConsole = RemoteConfigAction.processConsole;
        // Handler first: its process is tracked and its console is new.
        runCommand();
        assertNotNull(RemoteConfigHandler.process);
        ProcessConsole console = RemoteConfigHandler.processConsole;
        assertTrue(console.getProcess() instanceof MRSIOCRuntimeProcess);
        Set<IConsole> withHandler = consoles();
        assertTrue(withHandler.contains(console) && !before.contains(console));

        // While the handler's process runs, the action starts nothing: its process stays null, its
        // console is unchanged and no console is added.
        runAction();
        assertNull(RemoteConfigAction.process);
        assertSame(actionConsole, RemoteConfigAction.processConsole);
        assertEquals(withHandler, consoles());
        assertTrue(UI.waitFor(() -> MRSIOCOutputStreamMonitor.iocConnected, 10000), "never connected");
        waitForEnd();

        // And the other way round
        runAction();
        assertNotNull(RemoteConfigAction.process);
        Set<IConsole> withAction = consoles();
        runCommand();
        // While the action's process runs, the handler likewise tracks no process and keeps its
        // console.
        assertNull(RemoteConfigHandler.process);
        assertSame(console, RemoteConfigHandler.processConsole);
        assertEquals(withAction, consoles());
        waitForEnd();
    }

    /** A monitor reading what the test writes to out, as the assistant's output. */
    private static MRSIOCOutputStreamMonitor monitor(PipedOutputStream out, StringBuffer seen) throws Exception {
        // Reads the pipe as UTF-8; the listener appends each text it is given, so seen holds
        // everything passed on.
        MRSIOCOutputStreamMonitor monitor = new MRSIOCOutputStreamMonitor(new PipedInputStream(out), "UTF-8");
        monitor.addListener((text, m) -> seen.append(text));
        monitor.startMonitoring();
        return monitor;
    }

    private static void print(PipedOutputStream out, String text) throws Exception {
        // Flushes so the monitor's reader gets the bytes at once.
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Test
    public void aLineThatArrivesInTwoReadsStaysOneLine() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        StringBuffer seen = new StringBuffer();
        MRSIOCOutputStreamMonitor monitor = monitor(out, seen);
        print(out, "Flash programm");
        // The first part is passed on before its newline arrives. The whole must still read as one
        // line ending in NEWLINE, with no separator after "programm".
        assertTrue(UI.waitFor(() -> seen.length() > 0, 5000));
        print(out, "ing done\n");
        out.close();
        // Closing the pipe first gives the monitor end of stream before it is closed.
        monitor.close();
        assertEquals("Flash programming done" + NEWLINE, seen.toString());
    }

    @Test
    public void theWorkbenchRunsOnWhileTheRemoteServerRuns() throws Exception {
        PipedOutputStream out = new PipedOutputStream();
        MRSIOCOutputStreamMonitor monitor = monitor(out, new StringBuffer());
        String title = UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText());
        try {
            print(out, "#State:START SERVER#\n");
            // Polls up to 5 s (50 × 100 ms) for the START SERVER line to set blockUI; the loop
            // itself never fails, and the checks that follow do.
            for (int i = 0; i < 50 && !MRSIOCOutputStreamMonitor.blockUI; i++) {
                Thread.sleep(100);
            }
            // Work posted to the UI thread after the server started still runs
            CountDownLatch ran = new CountDownLatch(1);
            // A posted Runnable that runs within 5 s shows the UI thread still handles events
            // while blockUI is set.
            UI.display().asyncExec(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS), "the workbench froze");
            // While the server runs, the window title gains SERVER_STATUS; the STOP SERVER line
            // must bring back the plain title.
            assertEquals(title + monitor.SERVER_STATUS,
                    UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText()));

            print(out, "#State:STOP SERVER#\n");
            assertTrue(UI.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getText()
                    .equals(title), 5000));
        } finally {
            // Clears blockUI and wakes the display even if an assertion failed, so later tests do
            // not inherit the flag.
            MRSIOCOutputStreamMonitor.blockUI = false;
            UI.display().wake();
            out.close();
            monitor.close();
        }
    }

    /**
     * Starts the assistant through start and ends it while no workbench window is active, as when
     * the workbench closes its windows; then once more with the window back. The watcher throws
     * nothing and still sees the second end.
     */
    private static void endWithNoActiveWindow(UI.Action start, Callable<Process> process) throws Exception {
        // Workbench's private windowsClosed field, set through reflection for the first round only
        // and reset in finally, so it is never left true.
        Field closed = Workbench.class.getDeclaredField("windowsClosed");
        closed.setAccessible(true);
        List<IStatus> thrown = new Vector<IStatus>();
        // Gathers logged statuses whose exception is a NullPointerException, and the list must end
        // up empty; it is a Vector because log listeners may be called from threads other than the
        // test's.
        ILogListener log = (status, plugin) -> {
            if (status.getException() instanceof NullPointerException) {
                thrown.add(status);
            }
        };
        Platform.addLogListener(log);
        try {
            // The first round has no active window and the second has one; the second shows the
            // watcher still works after the first.
            for (boolean noWindow : new boolean[] { true, false }) {
                start.run();
                closed.set(PlatformUI.getWorkbench(), noWindow);
                try {
                    process.call().destroy();
                    waitForEnd();
                    // One more second, so anything the watcher logs after the flags reset is
                    // caught before the listener is removed.
                    Thread.sleep(1000);
                } finally {
                    closed.set(PlatformUI.getWorkbench(), false);
                }
            }
        } finally {
            Platform.removeLogListener(log);
        }
        assertEquals(List.of(), thrown);
    }

    @Test
    public void theWatchersGoOnAfterTheAssistantEndedWithNoActiveWindow() throws Exception {
        endWithNoActiveWindow(RemoteAssistantTest::runCommand, () -> RemoteConfigHandler.process);
        endWithNoActiveWindow(RemoteAssistantTest::runAction, () -> RemoteConfigAction.process);
    }

    @Test
    public void registered() throws Exception {
        Command command = UI.sync(() -> PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(COMMAND));
        // The command must be defined and must have a handler.
        assertTrue(command.isDefined());
        assertTrue(UI.sync(() -> command.isHandled()));

        Set<String> actions = new HashSet<String>();
        // Records each action of every contributed action set as "class style"; an action without
        // a style attribute gives "null", which is what RemoteConfigAction is expected to have.
        for (IConfigurationElement set : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.actionSets")) {
            for (IConfigurationElement action : set.getChildren("action")) {
                actions.add(action.getAttribute("class") + " " + action.getAttribute("style"));
            }
        }
        assertTrue(actions.contains("remote.RemoteConfigAction null"), actions.toString());
        assertTrue(actions.contains("remote.DebugRemoteToolbarAction pulldown"), actions.toString());
    }
}
