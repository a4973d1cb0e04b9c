/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.debug.core.model.ICBreakpoint;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.cdt.debug.internal.core.breakpoints.CLineBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/** Creates the C/C++ debug model's breakpoints; here only line breakpoints. */
public class CDebugModel {

	private CDebugModel() {
	}

	/** The identifier of the C/C++ debug model, which its breakpoints report. */
	public static String getPluginIdentifier() {
		return CDebugCorePlugin.PLUGIN_ID;
	}

	/**
	 * Creates a C/C++ line breakpoint: a marker of type CLineBreakpoint.MARKER_TYPE on the resource,
	 * at the 1-based line, and, when register is true, adds it to the platform's breakpoint manager.
	 *
	 * @param sourceHandle the path of the source file, shown in the breakpoint's label
	 * @param type         an ICBreakpointType value (SOFTWARE, HARDWARE, with TEMPORARY or not, ...)
	 */
	public static ICLineBreakpoint createLineBreakpoint(String sourceHandle, IResource resource, int type, int lineNumber,
			boolean enabled, int ignoreCount, String condition, boolean register) throws CoreException {
		Map<String, Object> attributes = new HashMap<>();
		attributes.put(IBreakpoint.ID, getPluginIdentifier());
		attributes.put(IMarker.LINE_NUMBER, Integer.valueOf(lineNumber));
		attributes.put(IBreakpoint.ENABLED, Boolean.valueOf(enabled));
		attributes.put(ICBreakpoint.IGNORE_COUNT, Integer.valueOf(ignoreCount));
		attributes.put(ICBreakpoint.CONDITION, condition != null ? condition : ""); //$NON-NLS-1$
		attributes.put(ICBreakpoint.SOURCE_HANDLE, sourceHandle);
		attributes.put(ICBreakpointType.TYPE, Integer.valueOf(type));
		return new CLineBreakpoint(resource, attributes, register);
	}
}
