/*
 * Supplies a ruler action for adding a hardware breakpoint: the AbstractRulerActionDelegate base
 * calls createAction with the target editor and its vertical ruler info.
 */
package breakpoint;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class AddHwBreakpointRulerActionDelegate extends AbstractRulerActionDelegate {

	@Override
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
		
		return new RulerAddHwBreakpointAction(editor, rulerInfo);
	}
}
