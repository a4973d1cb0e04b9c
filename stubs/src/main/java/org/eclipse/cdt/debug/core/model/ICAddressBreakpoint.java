/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

/** A C/C++ breakpoint on an address (ICLineBreakpoint.getAddress). */
public interface ICAddressBreakpoint extends ICLineBreakpoint {
}
