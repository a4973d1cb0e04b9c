/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * The type of a C/C++ breakpoint, a set of bits: a base type (SOFTWARE or HARDWARE; 0 is none) and
 * the TEMPORARY flag. No bit is 8, which the plug-in uses for its automatic type.
 */
public interface ICBreakpointType {

	/** Marker attribute holding the type (int). */
	String TYPE = "org.eclipse.cdt.debug.core.breakpointType"; //$NON-NLS-1$

	int TEMPORARY = 0x1;
	int HARDWARE = 0x2;
	int SOFTWARE = 0x4;

	int getType() throws CoreException;
}
