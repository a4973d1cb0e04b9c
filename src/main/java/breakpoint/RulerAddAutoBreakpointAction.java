package breakpoint;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Adds an automatic C line breakpoint (type 8, which MRSCDebugUtils labels "Automatic") on the ruler
 * line last clicked.
 */
public class RulerAddAutoBreakpointAction extends RulerAddBreakpointAction {

	public RulerAddAutoBreakpointAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		super(editor, rulerInfo, "Add A&utomatic Breakpoint", 8);
	}
}
