package mineNor;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of this package.
 *
 */

public class Messages extends NLS {
	/**
	 * Fields are filled from mineNor.messages by matching key name.
	 */
	private static final String BUNDLE_NAME = "mineNor.messages"; //$NON-NLS-1$
	/**
	 * Keys 0 and 1 build the tooltip; keys 2 and 3 are the no-project warning title and text.
	 */
	public static String ProjectBuildSettingMenuDelegate_0;
	public static String ProjectBuildSettingMenuDelegate_1;
	public static String ProjectBuildSettingMenuDelegate_2;

	public static String ProjectBuildSettingMenuDelegate_3;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
