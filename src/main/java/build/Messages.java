/*
 * Holds localized strings for the build package. When the class loads, NLS.initializeMessages
 * fills each public static String field from the build.messages bundle entry whose key matches the
 * field name.
 */
package build;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "build.messages"; //$NON-NLS-1$

	public static String BuildUtil_0;

	public static String BuildUtil_1;

	public static String BuildUtil_2;

	public static String BuildUtil_3;

	public static String BuildUtil_4;

	public static String BuildUtil_5;

	public static String RebuildToolbarAction_0;

	public static String RebuildToolbarAction_1;
	public static String RebuildToolbarAction_CSuffixChangeQuestion;
	public static String RebuildToolbarAction_CSuffixChangeInfo;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
