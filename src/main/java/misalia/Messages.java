package misalia;

import org.eclipse.osgi.util.NLS;

/**
 * At class load, NLS fills each public static String from the misalia.messages bundle by field
 * name, so field names must match its keys.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "misalia.messages"; //$NON-NLS-1$

    public static String DebuggerPage_0;

    public static String DebuggerPage_01;

    public static String DebuggerPage_1;

    public static String DebuggerPage_2;

    public static String DebuggerPage_3;

    public static String DebuggerPage_4;

    public static String DebuggerPage_5;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Never instantiated. Only the static fields are used.
     */
    private Messages() {
    }
}
