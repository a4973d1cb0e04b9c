package importDialog;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the load dialog and of the load action that uses it.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "importDialog.messages"; //$NON-NLS-1$
	/** Keys 0 to 5 are the dialog's texts; 10 is the load error title; 12 and 13 the warning for a solution. */
	public static String NewImportDialog_0;
	public static String NewImportDialog_1;
	public static String NewImportDialog_2;
	public static String NewImportDialog_3;
	public static String NewImportDialog_4;
	public static String NewImportDialog_5;
	public static String NewImportDialog_10;
	public static String NewImportDialog_12;
	public static String NewImportDialog_13;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
