/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/** A C/C++ breakpoint: a platform breakpoint with a source handle, an ignore count and a condition. */
public interface ICBreakpoint extends IBreakpoint {

	/** Marker attribute holding the ignore count (int). */
	String IGNORE_COUNT = "org.eclipse.cdt.debug.core.ignoreCount"; //$NON-NLS-1$

	/** Marker attribute holding the condition (String). */
	String CONDITION = "org.eclipse.cdt.debug.core.condition"; //$NON-NLS-1$

	/** Marker attribute holding the source handle, the path of the source file (String). */
	String SOURCE_HANDLE = "org.eclipse.cdt.debug.core.sourceHandle"; //$NON-NLS-1$

	int getIgnoreCount() throws CoreException;

	String getCondition() throws CoreException;

	String getSourceHandle() throws CoreException;
}
