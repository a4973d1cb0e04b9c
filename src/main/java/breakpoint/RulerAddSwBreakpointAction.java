package breakpoint;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds a software C line breakpoint on the ruler line last clicked.
 */
public class RulerAddSwBreakpointAction extends RulerAddBreakpointAction {

	public RulerAddSwBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super(editor, rulerInfo, "Add &Software Breakpoint", ICBreakpointType.SOFTWARE);
	}
}
