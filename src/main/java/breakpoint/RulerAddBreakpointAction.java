package breakpoint;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.CDebugModel;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Adds a C line breakpoint of one type on the ruler line last clicked, in the editor's file. The
 * software, hardware and automatic ruler actions differ only in that type.
 */
abstract class RulerAddBreakpointAction extends Action implements IUpdate {

	private final ITextEditor editor;
	private final IVerticalRulerInfo rulerInfo;
	private final int type;

	// The ruler's delegate shows this action's text in the menu
	protected RulerAddBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo, String text, int type) {
		super(text);
		this.editor = editor;
		this.rulerInfo = rulerInfo;
		this.type = type;
	}

	// Enabled only for editors showing a workspace file, which the breakpoint's marker needs
	@Override
	public void update() {
		setEnabled(getResource() != null);
	}

	@Override
	public void run() {
		IResource resource = getResource();
		// The ruler counts lines from 0, breakpoints from 1; -1 means no line was clicked.
		int line = rulerInfo.getLineOfLastMouseButtonActivity();
		if (resource == null || line < 0) {
			return;
		}
		IPath location = resource.getLocation();
		String sourceHandle = location != null ? location.toOSString() : resource.getFullPath().toString();
		try {
			CDebugModel.createLineBreakpoint(sourceHandle, resource, type, line + 1, true, 0, "", true); //$NON-NLS-1$
		} catch (CoreException e) {
			CDebugCorePlugin.log(e);
		}
	}

	private IResource getResource() {
		return editor.getEditorInput() != null ? editor.getEditorInput().getAdapter(IResource.class) : null;
	}
}
