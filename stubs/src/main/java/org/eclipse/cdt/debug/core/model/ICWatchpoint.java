/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

/** A C/C++ watchpoint on an expression. */
public interface ICWatchpoint extends ICBreakpoint, ILineBreakpoint {

	String getExpression() throws CoreException;
}
