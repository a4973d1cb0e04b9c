/*
 * Toolbar action over the standard debug launch group, enabled only while the remote output
 * monitor reports a connection, and marking each launch it starts as remote through a static flag.
 */
package remote;

import org.eclipse.debug.ui.actions.AbstractLaunchToolbarAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * 要控制desktop debug
 *
 */
public class DebugRemoteToolbarAction extends AbstractLaunchToolbarAction {

    public static boolean launchByRemote = false;

    public DebugRemoteToolbarAction() {
        super("org.eclipse.debug.ui.launchGroup.debug"); //$NON-NLS-1$
    }

    @Override
    public void init(IAction action) {
        // do nothing
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        action.setEnabled(MRSIOCOutputStreamMonitor.iocConnected);
        super.selectionChanged(action, selection);
    }

    @Override
    public void run(IAction action) {
        // Set before super.run so code reading the flag during the launch sees true; nothing here
        // resets it.
        launchByRemote = true;
        super.run(action);
    }

    @Override
    protected void runInternal(IAction action, boolean shouldPrompt) {
        launchByRemote = true;
        super.runInternal(action, shouldPrompt);
    }
}
