/*
 * Loads the importOperation.messages bundle into these static string fields when the class is
 * first used; each field takes the value of the key that has its own name.
 */
package importOperation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "importOperation.messages"; //$NON-NLS-1$
	public static String AutoStartLoop_WarningInfo;
	public static String ImportUtil_0;
	public static String ImportUtil_1;
	public static String ImportUtil_2;
	public static String ImportUtil_3;
	public static String ImportUtil_4;
	public static String ImportUtil_5;
	public static String ImportUtil_11;
	public static String ImportUtil_14;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
