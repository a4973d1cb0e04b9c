/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The CDT debug core plug-in; here only its identifier and its logging. */
public final class CDebugCorePlugin {

	/** The identifier CDT's debug core plug-in has. */
	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.core"; //$NON-NLS-1$

	private CDebugCorePlugin() {
	}

	/** Writes the throwable to the platform log as an error. */
	public static void log(Throwable t) {
		String message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		ILog.of(CDebugCorePlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
