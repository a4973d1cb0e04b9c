/*
 * Holds localized strings: NLS fills each public static String field from the autoStart.messages
 * bundle by matching field name to key.
 */
package autoStart;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "autoStart.messages"; //$NON-NLS-1$
	public static String AutoStartLoop_Warning;
	public static String AutoStartLoop_WarningInfo;
	public static String MRSIOCOutputStreamMonitor_RemoteServer;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
