package remote;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.IStreamsProxy2;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.debug.internal.core.InputStreamMonitor;

/**
 * The MRSRemoteAssistant process as an {@link org.eclipse.debug.core.model.IProcess}: a
 * {@link RuntimeProcess} whose streams proxy reads the process output through
 * {@link MRSIOCOutputStreamMonitor}, so a process console shows the output and the
 * {@code #State:...#} lines in it update the monitor's flags.
 */
public class MRSIOCRuntimeProcess extends RuntimeProcess {

    public MRSIOCRuntimeProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
        super(launch, process, name, attributes);
    }

    /**
     * Called by the RuntimeProcess constructor, before the fields of this class are set, so it
     * reads only what the base class holds.
     */
    @Override
    protected IStreamsProxy createStreamsProxy() {
        if ("false".equals(getLaunch().getAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT))) { //$NON-NLS-1$
            return super.createStreamsProxy();
        }
        String encoding = getLaunch().getAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING);
        Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        return new StreamsProxy(getSystemProcess(), charset);
    }

    /**
     * The base class closes only its own proxy type. Closing here first waits for the readers to
     * reach the end of the output, so the console has all of it before the terminate event.
     */
    @Override
    protected void terminated() {
        if (getStreamsProxy() instanceof StreamsProxy) {
            ((StreamsProxy) getStreamsProxy()).close();
        }
        super.terminated();
    }

    @Override
    public void terminate() throws DebugException {
        super.terminate();
        if (isTerminated() && getStreamsProxy() instanceof StreamsProxy) {
            ((StreamsProxy) getStreamsProxy()).kill();
        }
    }

    /** Standard output and error read by MRSIOCOutputStreamMonitor, input written as usual. */
    private static class StreamsProxy implements IStreamsProxy2 {
        private final MRSIOCOutputStreamMonitor fOutputMonitor;
        private final MRSIOCOutputStreamMonitor fErrorMonitor;
        private final InputStreamMonitor fInputMonitor;

        StreamsProxy(Process process, Charset charset) {
            fOutputMonitor = new MRSIOCOutputStreamMonitor(process.getInputStream(), charset.name());
            fErrorMonitor = new MRSIOCOutputStreamMonitor(process.getErrorStream(), charset.name());
            fInputMonitor = new InputStreamMonitor(process.getOutputStream(), charset);
            fOutputMonitor.startMonitoring();
            fErrorMonitor.startMonitoring();
            fInputMonitor.startMonitoring();
        }

        void close() {
            fOutputMonitor.close();
            fErrorMonitor.close();
            fInputMonitor.close();
        }

        void kill() {
            fOutputMonitor.kill();
            fErrorMonitor.kill();
            fInputMonitor.close();
        }

        @Override
        public IStreamMonitor getOutputStreamMonitor() {
            return fOutputMonitor;
        }

        @Override
        public IStreamMonitor getErrorStreamMonitor() {
            return fErrorMonitor;
        }

        @Override
        public void write(String input) throws IOException {
            fInputMonitor.write(input);
        }

        @Override
        public void closeInputStream() throws IOException {
            fInputMonitor.closeInputStream();
        }
    }
}
