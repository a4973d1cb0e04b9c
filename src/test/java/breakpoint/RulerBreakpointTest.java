/*
 * Tests that the three ruler action delegates each add a CDT line breakpoint of their own type on
 * the clicked line, and how MRSCDebugUtils labels breakpoints. A fake ruler stands in for mouse
 * clicks, actions run on the UI thread, and cleanup removes every CDT breakpoint, closes the
 * editor and deletes the project.
 */
package breakpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.CDebugModel;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import testrunner.UI;

class RulerBreakpointTest {

	/** A ruler whose last click was on the 0-based line. */
	static IVerticalRulerInfo clickedOn(int line) {
		// Both the last click and any y coordinate map to the same line; there is no control, and
		// the width is 0.
		return new IVerticalRulerInfo() {
			public Control getControl() {
				return null;
			}

			public int getLineOfLastMouseButtonActivity() {
				return line;
			}

			public int toDocumentLineNumber(int y) {
				return line;
			}

			public int getWidth() {
				return 0;
			}
		};
	}

	@Test
	void eachRulerActionAddsItsTypeOfBreakpointOnTheClickedLine() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("rulerBreakpoints");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("main.c");
		file.create(new ByteArrayInputStream("int main(void)\n{\n\treturn 0;\n}\n".getBytes("UTF-8")), true, null);
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		IWorkbenchPage page = UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		ITextEditor editor = UI.sync(() -> (ITextEditor) IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor"));
		try {
			UI.run(() -> {
				new AddSwBreakpointRulerActionDelegate().createAction(editor, clickedOn(0)).run();
				new AddHwBreakpointRulerActionDelegate().createAction(editor, clickedOn(1)).run();
				new AddAutoBreakpointRulerActionDelegate().createAction(editor, clickedOn(2)).run();
			});
			IBreakpoint[] breakpoints = manager.getBreakpoints(CDebugModel.getPluginIdentifier());
			List<String> labels = new ArrayList<String>();
			for (IBreakpoint breakpoint : breakpoints) {
				assertEquals(file, breakpoint.getMarker().getResource());
				labels.add(MRSCDebugUtils.getBreakpointText(breakpoint, false));
			}
			assertEquals(List.of("main.c [line: 1] [type: Software]", "main.c [line: 2] [type: Hardware]",
					"main.c [line: 3] [type: Automatic]"), labels);
			// Created directly with the HARDWARE and TEMPORARY flags combined, and the label joins
			// both names with a slash.
			ICLineBreakpoint temporary = CDebugModel.createLineBreakpoint(file.getLocation().toOSString(), file,
					ICBreakpointType.HARDWARE | ICBreakpointType.TEMPORARY, 4, true, 0, "", false);
			assertEquals("main.c [line: 4] [type: Hardware/Temporary]", MRSCDebugUtils.getBreakpointText(temporary, false));
		} finally {
			// All CDT breakpoints are removed, not just these, so later tests start with none.
			manager.removeBreakpoints(manager.getBreakpoints(CDebugModel.getPluginIdentifier()), true);
			UI.run(() -> page.closeEditor(editor, false));
			project.delete(true, true, null);
		}
	}
}
