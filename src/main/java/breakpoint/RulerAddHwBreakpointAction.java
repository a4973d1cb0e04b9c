package breakpoint;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds a hardware C line breakpoint on the ruler line last clicked.
 */
public class RulerAddHwBreakpointAction extends RulerAddBreakpointAction {

	public RulerAddHwBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super(editor, rulerInfo, "Add &Hardware Breakpoint", ICBreakpointType.HARDWARE);
	}
}
