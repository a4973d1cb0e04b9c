/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

/** A C/C++ breakpoint on a function (ICLineBreakpoint.getFunction). */
public interface ICFunctionBreakpoint extends ICLineBreakpoint {
}
