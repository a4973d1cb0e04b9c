/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

/** A C/C++ breakpoint on a source line. */
public interface ICLineBreakpoint extends ICBreakpoint, ILineBreakpoint {

	/** Marker attribute holding the function name (String). */
	String FUNCTION = "org.eclipse.cdt.debug.core.function"; //$NON-NLS-1$

	/** Marker attribute holding the address (String). */
	String ADDRESS = "org.eclipse.cdt.debug.core.address"; //$NON-NLS-1$

	String getAddress() throws CoreException;

	String getFunction() throws CoreException;
}
