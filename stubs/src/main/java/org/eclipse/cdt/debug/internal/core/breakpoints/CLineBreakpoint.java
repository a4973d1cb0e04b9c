/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.internal.core.breakpoints;

import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugModel;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A C/C++ line breakpoint backed by a marker of type MARKER_TYPE, which the stand-in bundle's
 * plugin.xml declares (a line breakpoint marker) and registers with the platform's breakpoint
 * manager, so that the manager recreates these breakpoints from their markers at startup.
 */
public class CLineBreakpoint extends LineBreakpoint implements ICLineBreakpoint, ICBreakpointType {

	/** The marker type of C/C++ line breakpoints, as CDT names it. */
	public static final String MARKER_TYPE = "org.eclipse.cdt.debug.core.cLineBreakpointMarker"; //$NON-NLS-1$

	/** Used by the breakpoint manager, which then sets the marker. */
	public CLineBreakpoint() {
	}

	/**
	 * Creates the marker on the resource with the attributes (and a message, the breakpoint's
	 * label) and, when add is true, adds the breakpoint to the breakpoint manager.
	 */
	public CLineBreakpoint(final IResource resource, final Map<String, Object> attributes, final boolean add) throws CoreException {
		IWorkspaceRunnable runnable = monitor -> {
			IMarker marker = resource.createMarker(MARKER_TYPE);
			marker.setAttributes(attributes);
			setMarker(marker);
			marker.setAttribute(IMarker.MESSAGE, getMarkerMessage());
		};
		ResourcesPlugin.getWorkspace().run(runnable, resource, 0, null);
		if (add)
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
	}

	/** The marker's message, e.g. "Line breakpoint: main.c [line: 12] [type: Hardware]". */
	protected String getMarkerMessage() throws CoreException {
		return "Line breakpoint: " + CDebugUtils.getBreakpointText(this, false); //$NON-NLS-1$
	}

	@Override
	public String getModelIdentifier() {
		return CDebugModel.getPluginIdentifier();
	}

	@Override
	public int getType() throws CoreException {
		return ensureMarker().getAttribute(TYPE, 0);
	}

	@Override
	public int getIgnoreCount() throws CoreException {
		return ensureMarker().getAttribute(IGNORE_COUNT, 0);
	}

	@Override
	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, ""); //$NON-NLS-1$
	}

	@Override
	public String getSourceHandle() throws CoreException {
		return ensureMarker().getAttribute(SOURCE_HANDLE, (String) null);
	}

	@Override
	public String getAddress() throws CoreException {
		return ensureMarker().getAttribute(ADDRESS, ""); //$NON-NLS-1$
	}

	@Override
	public String getFunction() throws CoreException {
		return ensureMarker().getAttribute(FUNCTION, ""); //$NON-NLS-1$
	}
}
