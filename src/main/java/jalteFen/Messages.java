/*
 * Fills the one static field XmlMofidyUtil_6 from the jalteFen.messages bundle, by field name,
 * when the class loads.
 */
package jalteFen;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "jalteFen.messages"; //$NON-NLS-1$
	public static String XmlMofidyUtil_6;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
