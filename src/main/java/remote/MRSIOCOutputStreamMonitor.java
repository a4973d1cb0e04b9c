package remote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IFlushableStreamMonitor;
import org.eclipse.debug.internal.core.DebugCoreMessages;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Streaming of ioc subprocess
 *
 */
public class MRSIOCOutputStreamMonitor implements IFlushableStreamMonitor {

    private static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

    String SERVER_STATUS = autoStart.Messages.MRSIOCOutputStreamMonitor_RemoteServer;

    /**
     * Set and cleared only by marker lines in the stream. DebugRemoteToolbarAction reads it to
     * enable itself.
     */
    public static boolean iocConnected = false;

    /**
     * While true, the UI-thread task posted for START SERVER keeps looping. A STOP SERVER line
     * clears it. Volatile, since the reader and watcher threads clear it for the UI thread.
     */
    public static volatile boolean blockUI = false;

    /**
     * Set by an erase-error or GDB-disconnect line and never cleared in this class.
     */
    public static boolean gdbServerStop = false;

    /**
     * Underlying input stream
     */
    private InputStream fStream;

    /**
     * Listeners
     */
    private ListenerList<IStreamListener> fListeners = new ListenerList<>();

    /**
     * Whether this monitor has buffered contents
     */
    private boolean fBuffered = true;

    /**
     * Contents accumulated
     */
    private StringBuilder fContents;

    /**
     * 内部线程
     */
    private Thread fThread;

    /**
     * 读buffer
     */
    private static final int BUFFER_SIZE = 8192;

    private boolean fKilled = false;

    /**
     * 读写打包一次，防止侵占过多的cpu
     */
    private long lastSleep;

    /**
     * 控制台编码
     */
    private String fEncoding;

    public MRSIOCOutputStreamMonitor(InputStream stream, String encoding) {
        fStream = new BufferedInputStream(stream, BUFFER_SIZE);
        fEncoding = encoding;
        fContents = new StringBuilder();
    }

    /**
     * @see org.eclipse.debug.core.model.IStreamMonitor#addListener(IStreamListener)
     */
    @Override
    public synchronized void addListener(IStreamListener listener) {
        fListeners.add(listener);
    }

    /**
     * Shuts down the read thread
     */
    public void close() {
        // Does nothing if monitoring never started, and in that case the listeners stay attached.
        if (fThread != null) {
            Thread thread = fThread;
            // Cleared before the join, so a NullPointerException from the read loop during
            // shutdown is not logged.
            fThread = null;
            try {
                // Returns only after the read loop ends, either at end of stream or on the first
                // read after kill(). Listeners are replaced only afterwards, so chunks read in the
                // meantime still reach them.
                thread.join();
            } catch (InterruptedException e) {
            }
            // remove all the listeners
            fListeners = new ListenerList<>();
        }
    }

    private void fireStreamAppended(String text) {
        getNotifier().notifyAppend(text);
    }

    /**
     * 获取输出
     */
    @Override
    public synchronized String getContents() {
        return fContents.toString();
    }

    /**
     * 开启输出读取
     */
    private void read() {
        lastSleep = System.currentTimeMillis();
        long current = lastSleep;
        char[] chars = new char[BUFFER_SIZE];
        // A null encoding falls back to the platform default charset. The reader keeps a character
        // whose bytes straddle two reads whole.
        InputStreamReader reader = new InputStreamReader(fStream,
                fEncoding != null ? Charset.forName(fEncoding) : Charset.defaultCharset());
        int read = 0;
        // Stops at end of stream (read returns -1) or once kill() is seen. kill() is checked only
        // between reads, so a blocked read still waits for data.
        while (read >= 0 && !fKilled) {
            try {
                read = reader.read(chars);
                if (read > 0) {
                    String text = new String(chars, 0, read);
                    // Appending and notifying under the monitor lock delivers chunks in order and
                    // keeps getContents and flushContents from seeing a half-applied chunk.
                    synchronized (this) {
                        if (isBuffered()) {
                            fContents.append(text);
                        }
                        fireStreamAppended(text);
                    }
                }
            } catch (IOException ioe) {
                if (!fKilled) {
                    DebugPlugin.log(ioe);
                }
                break;
            } catch (NullPointerException e) {
                if (!fKilled && (fThread != null)) {
                    DebugPlugin.log(e);
                }
                break;
            }
            // 强制休眠
            current = System.currentTimeMillis();
            // Yields for 1 ms at most once per second of reading, so a steady stream cannot hold
            // the CPU.
            if (current - lastSleep > 1000) {
                lastSleep = current;
                try {
                    Thread.sleep(1); // force context switch
                } catch (InterruptedException e) {
                }
            }
        }
        // 当前线程关闭
        try {
            fStream.close();
        } catch (IOException e) {
            DebugPlugin.log(e);
        }
    }

    public void kill() {
        fKilled = true;
    }

    @Override
    public synchronized void removeListener(IStreamListener listener) {
        fListeners.remove(listener);
    }

    /**
     * 开启ioc 线程
     */
    public void startMonitoring() {
        // Starts at most one reader. A second call while the thread exists does nothing.
        if (fThread == null) {
            Runnable r = () -> {
                    read();
                };
            fThread = new Thread(r, DebugCoreMessages.OutputStreamMonitor_label);
            // Daemon thread, so the reader never keeps the JVM alive.
            fThread.setDaemon(true);
            fThread.setPriority(Thread.MIN_PRIORITY);
            fThread.start();
        }
    }

    @Override
    public synchronized void setBuffered(boolean buffer) {
        fBuffered = buffer;
    }

    @Override
    public synchronized void flushContents() {
        fContents.setLength(0);
    }

    @Override
    public synchronized boolean isBuffered() {
        return fBuffered;
    }

    /**
     * 用来更新console text
     *
     */
    private ContentNotifier getNotifier() {
        // A fresh notifier per chunk, since fListener and fText hold per-call state.
        return new ContentNotifier();
    }

    class ContentNotifier implements ISafeRunnable {

        private IStreamListener fListener;
        private String fText;

        @Override
        public void handleException(Throwable exception) {
            DebugPlugin.log(exception);
        }

        @Override
        public void run() throws Exception {
            fListener.streamAppended(fText, MRSIOCOutputStreamMonitor.this);
        }

        public void notifyAppend(String text) {
            if (text == null) {
                return;
            }
            // strip trailing line breaks
            boolean lineEnd = text.endsWith("\r") || text.endsWith("\n"); //$NON-NLS-1$ //$NON-NLS-2$
            while (text.endsWith("\r") || text.endsWith("\n")) { //$NON-NLS-1$ //$NON-NLS-2$
                text = text.substring(0, text.length() - 1);
            }
            // Trailing CR and LF were all removed above, so a chunk that ends a line ends with
            // exactly one separator, and one that stops inside a line gets none, the next chunk
            // going on with the line. For example, "abc\r\n" becomes "abc" + NEWLINE, and a chunk
            // of only line breaks becomes NEWLINE alone.
            if (lineEnd) {
                text = text + NEWLINE;
            }
            // Markers are matched per read chunk and only the first matching branch applies. A
            // marker split across two reads is not seen.
            if (text.contains("#State:START SERVER#")) { //$NON-NLS-1$
                blockUI = true;
                // 遮罩界面
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        // No window is active while the workbench closes its windows.
                        if (ww == null) {
                            return;
                        }
                        Shell shell = ww.getShell();
                        // The suffix is added only once, even if several START SERVER lines
                        // arrive.
                        if (!shell.getText().endsWith(SERVER_STATUS)) {
                            shell.setText(shell.getText() + SERVER_STATUS);
                        }
                        // Holds this task here, while the UI thread still handles its events, until a
                        // STOP SERVER line, handled on the reader thread, sets blockUI false, or
                        // until the window closes.
                        while (blockUI && !shell.isDisposed()) {
                            // 程序等待
                            if (!shell.getDisplay().readAndDispatch()) {
                                shell.getDisplay().sleep();
                            }
                        }
                    }
                });
            } else if (text.contains("#State:STOP SERVER#")) { //$NON-NLS-1$
                blockUI = false;
                // 恢复界面
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (ww == null) {
                            return;
                        }
                        Shell shell = ww.getShell();
                        if (shell.getText().endsWith(SERVER_STATUS)) {
                            // Strips the suffix only if it is still at the end of the title.
                            shell.setText(shell.getText().substring(0, shell.getText().length() - SERVER_STATUS.length()));
                        }
                    }
                });
            } else if (text.contains("#State:START REMOTE NEAR#")) { //$NON-NLS-1$
                iocConnected = true;
            } else if (text.contains("#State:STOP REMOTE#")) { //$NON-NLS-1$
                iocConnected = false;
            } else if (text.contains("#State:ERASE ERROR#") || text.contains("#GDB DISCONNECT#")) { //$NON-NLS-1$ //$NON-NLS-2$
                gdbServerStop = true;
            } else if (text.contains("#Remote COM Recv:")) { //$NON-NLS-1$
                int index = text.indexOf("#Remote COM Recv:"); //$NON-NLS-1$
                String sub = text.substring(index + "#Remote COM Recv:".length()); //$NON-NLS-1$
                // For example, "x#Remote COM Recv:a\r\r\nb" becomes "x#Remote COM Recv:" + NEWLINE
                // + "a\r\nb".
                sub = sub.replaceAll("\r\r\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
                text = text.substring(0, index) + "#Remote COM Recv:" + NEWLINE + sub; //$NON-NLS-1$
            }
            fText = text;

            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    IWorkbenchPage activePage = window == null ? null : window.getActivePage();
                    // Runs for every chunk. Re-setting the current selection and refreshing lets
                    // selection-driven state be recomputed, such as DebugRemoteToolbarAction's
                    // enablement from iocConnected. With no active window there is nothing to
                    // refresh.
                    IWorkbenchPart part =
                            activePage == null ? null : activePage.findView("org.eclipse.ui.navigator.ProjectExplorer");
                    if (part != null) {
                        if (activePage.isPartVisible(part)) {
                            activePage.activate(part);
                        }
                        NavigatorContentService service = (NavigatorContentService) Adapters.adapt(part,
                                INavigatorContentService.class);
                        if (service != null) {
                            CommonViewer viewer = (CommonViewer) service.getViewer();
                            ISelection selection = viewer.getSelection();
                            viewer.setSelection(selection);
                            viewer.refresh();

                        } else {
                            WorkbenchNavigatorPlugin.log("Could not acquire INavigatorContentService from part " //$NON-NLS-1$
                                    + "(\"" + part.getTitle() + "\")."//$NON-NLS-1$//$NON-NLS-2$
                                    , null);
                        }
                    }
                }
            });

            for (IStreamListener iStreamListener : fListeners) {
                fListener = iStreamListener;
                // SafeRunner logs a listener's exception through handleException and goes on to
                // the next listener.
                SafeRunner.run(this);
            }
            // Cleared so the notifier holds no listener or text after the chunk.
            fListener = null;
            fText = null;
        }
    }
}
