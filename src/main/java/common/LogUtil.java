/*
 * Formats the current clock time as hours, minutes, seconds and milliseconds, for example
 * 14:03:07:042, with one formatter kept in a static field.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging helpers.
 *
 */
public class LogUtil {
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

	public static String getCurrentTime() {
		Date cur = new Date();
		return format.format(cur);
	}

	// Intentionally does nothing.
	public static void d(String msg) {
	}
}
