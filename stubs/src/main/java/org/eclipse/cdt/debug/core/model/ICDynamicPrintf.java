/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;

/** A line breakpoint that prints a formatted string instead of stopping. */
public interface ICDynamicPrintf extends ICLineBreakpoint {

	String getPrintfString() throws CoreException;
}
