/*
 * At class load, NLS fills each public static String from the remote.messages bundle, matching
 * field names to bundle keys.
 */
package remote;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "remote.messages"; //$NON-NLS-1$

    public static String RemoteConfigAction_0;

    public static String RemoteConfigAction_1;

    public static String RemoteConfigAction_2;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
