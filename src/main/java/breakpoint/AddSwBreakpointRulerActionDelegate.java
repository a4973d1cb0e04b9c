/*
 * Supplies a ruler action for adding a software breakpoint: the AbstractRulerActionDelegate base
 * calls createAction with the editor and its vertical ruler info.
 */
package breakpoint;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class AddSwBreakpointRulerActionDelegate extends AbstractRulerActionDelegate {

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		return new RulerAddSwBreakpointAction(editor, rulerInfo);
	}
}
