/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The texts of the debug core, read from DebugCoreMessages.properties next to this class. */
public class DebugCoreMessages {

	private static final String BUNDLE_NAME = "org.eclipse.cdt.debug.core.DebugCoreMessages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private DebugCoreMessages() {
	}

	/** The text of the key, or the key between exclamation marks when there is none. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
