package autoStart;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MRSParseNumberFormat {
	/**
	 * Prefixes are matched in lower or upper case on input, but only lower case is written.
	 */
	public static final String HEX_FLAG = "0x"; //$NON-NLS-1$
	public static final String BIN_FLAG = "0b"; //$NON-NLS-1$
	/**
	 * Added only to nonzero octal output, so zero stays "0" rather than "00".
	 */
	public static final String OCT_FLAG = "0";  //$NON-NLS-1$
	
	private static final int FORMAT_BINARY = 2;
	private static final int FORMAT_OCTAL = 8;
	private static final int FORMAT_DECIMAL = 10;
	private static final int FORMAT_HEX = 16;
	
	
	/**
	 * Matches two escapes in a row, each a backslash and three digits, e.g. "\101\102"; a lone
	 * escape is left alone.
	 */
	private static final Pattern ASCII_PATTERN = Pattern.compile("(\\\\[0-9]{3}){2}");

	/**
	 *  other to binary
	 * @param data
	 * @param format 16 Hex, 10 Decimal, 8 Octal
	 * @return
	 */

	public static String other2Binary(String data, int format) {

		if (format == FORMAT_OCTAL || format == FORMAT_DECIMAL || format == FORMAT_HEX) {
			if (format == FORMAT_HEX && (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase()))) {
				data = data.substring(2);
			}
			// Empty text, or a value outside the long range such as "FFFFFFFFFFFFFFFF" in hex,
			// throws NumberFormatException.
			Long decimalData = Long.valueOf(data, format);
			return decimal2Binary(decimalData);
		} else {
			throw new NumberFormatException("Failed to parse the number : " + data);
		}
	}
	
	
	/**
	 *  octal to binary
	 * @param data
	 * @return
	 */
	public static String octal2Binary(String data) {
		Long decimalData = Long.valueOf(data, FORMAT_OCTAL);
		return decimal2Binary(decimalData);
	}

	/**
	 *  decimal to binary
	 * @param data
	 * @return
	 */
	public static String decimal2Binary(String data) {
		Long decimalData = Long.valueOf(data, FORMAT_DECIMAL);
		return decimal2Binary(decimalData);
	}
	
	
	/**
	 * Long.toBinaryString gives no leading zeros and no prefix.
	 */
	private static String decimal2Binary(Long data) {
		return Long.toBinaryString(data);
	}
	
	
	/**
	 *  hex to binary
	 * @param data
	 * @return
	 */
	public static String hex2Binary(String data) {
		if (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase())) {
			data = data.substring(2);
		}
		Long decimalData = Long.valueOf(data, FORMAT_HEX);
		return decimal2Binary(decimalData);
	}

	
	/**
	 *  other to octal
	 * @param data
	 * @param format
	 * @return
	 */
	public static String other2Octal(String data, int format) {

		if (format == FORMAT_BINARY || format == FORMAT_DECIMAL || format == FORMAT_HEX) {
			if (format == FORMAT_HEX && (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase()))) {
				data = data.substring(2);
			}
			Long decimalData = Long.valueOf(data, format);
			return decimal2Octal(decimalData);
		} else {
			throw new NumberFormatException("Failed to parse the number : " + data);
		}
	}

	
	/**
	 *  binary to octal
	 * @param data
	 * @param addPrefix
	 * @return
	 */
	public static String binary2Octal(String data, boolean addPrefix) {

		Long decimalData = Long.valueOf(data, FORMAT_BINARY);

		if (addPrefix && decimalData != 0) {
			return OCT_FLAG + decimal2Octal(decimalData);
		}
		return decimal2Octal(decimalData);
	}
	
	/**
	 *  decimal to octal
	 * @param data
	 * @return
	 */
	public static String decimal2Octal(String data) {
		Long decimalData = Long.valueOf(data, FORMAT_DECIMAL);
		return decimal2Octal(decimalData);
	}
	
	
	private static String decimal2Octal(Long data) {
		return Long.toOctalString(data);
	}
	
	/**
	 * hex to octal
	 * @param data
	 * @return
	 */
	public static String hex2Octal(String data) {

		if (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase())) {
			data = data.substring(2);
		}

		Long decimalData = Long.valueOf(data, FORMAT_HEX);

		return decimal2Octal(decimalData);
	}

	/**
	 * other to decimal
	 * @param data
	 * @param format
	 * @return
	 */
	public static String other2Decimal(String data, int format) {

		if (format == FORMAT_BINARY || format == FORMAT_OCTAL || format == FORMAT_HEX) {
			if (format == FORMAT_HEX && (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase()))) {
				data = data.substring(2);
			}
			Long decimalData = Long.valueOf(data, format);
			return decimalData.toString();
		} else {
			throw new NumberFormatException("Failed to parse the number : " + data);
		}
	}
	
	
	/**
	 *  binary to decimal
	 * @param data
	 * @return
	 */
	public static String binary2Decimal(String data) {
		Long decimalData = Long.valueOf(data, FORMAT_BINARY);
		return decimalData.toString();
	}
	
	
	/**
	 * octal to decimal
	 * @param data
	 * @return
	 */
	public static String octal2Decimal(String data) {
		Long decimalData = Long.valueOf(data, FORMAT_OCTAL);
		return decimalData.toString();
	}
	
	
	/**
	 *  hex to decimal
	 * @param data
	 * @return
	 */
	public static String hex2Decimal(String data) {
		if (data.startsWith(HEX_FLAG) || data.startsWith(HEX_FLAG.toUpperCase())) {
			data = data.substring(2);
		}
		Long decimalData = Long.valueOf(data, FORMAT_HEX);
		return decimalData.toString();
	}
	
	
	/**
	 *  other to hex
	 * @param data
	 * @param format
	 * @param addPrefix
	 * @return
	 */
	public static String other2Hex(String data, int format, boolean addPrefix) {
		if (format == FORMAT_BINARY || format == FORMAT_OCTAL || format == FORMAT_DECIMAL) {
			Long decimalData = Long.valueOf(data, format);
			return addPrefix ? HEX_FLAG + decimal2Hex(decimalData) : decimal2Hex(decimalData);
		} else {
			throw new NumberFormatException("Failed to parse the number : " + data);
		}
	}
	
	
	/**
	 *  binary to hex
	 * @param data
	 * @param addPrefix
	 * @return
	 */
	public static String binary2Hex(String data, boolean addPrefix) {
		Long decimalData = Long.valueOf(data, FORMAT_BINARY);
		return addPrefix ? HEX_FLAG + decimal2Hex(decimalData) : decimal2Hex(decimalData);
	}
	
	
	
	/**
	 *  octal to hex
	 * @param data
	 * @param addPrefix
	 * @return
	 */
	public static String octal2Hex(String data, boolean addPrefix) {

		Long decimalData = Long.valueOf(data, FORMAT_OCTAL);

		return addPrefix ? HEX_FLAG + decimal2Hex(decimalData) : decimal2Hex(decimalData);
	}

	
	/**
	 *  decimal to hex
	 * @param data
	 * @param addPrefix
	 * @return
	 */
	public static String decimal2Hex(String data, boolean addPrefix) {

		Long decimalData = Long.valueOf(data, FORMAT_DECIMAL);

		return addPrefix ? HEX_FLAG + decimal2Hex(decimalData) : decimal2Hex(decimalData);
	}
	
	
	private static String decimal2Hex(Long data) {
		return Long.toHexString(data);
	}
	
	/**
	 * Replaces each pair of three-digit octal escapes with the decoded characters.
	 * @param string
	 * @return
	 */
	public static String getAsciiString(String string) {
		if (string == null)
			return "";
		StringBuffer sb = new StringBuffer();
		Matcher matcher = ASCII_PATTERN.matcher(string);
		while (matcher.find()) {
			String s = matcher.group();
			// The decoded characters may include '$' or '\', which appendReplacement would
			// otherwise read as group references or escapes.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(ascii2String(s)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 *  ascii to string
	 * @param asciiStr
	 * @return
	 */
	private static String ascii2String(String asciiStr) {
		try {
			if (asciiStr.length() != 8)
				return asciiStr;
			String first = asciiStr.substring(1, 4);
			String second = asciiStr.substring(5, 8);

			byte[] b = new byte[] { Long.valueOf(first, FORMAT_OCTAL).byteValue(), Long.valueOf(second, FORMAT_OCTAL).byteValue() };
			return new String(b);
		} catch (Exception e) {
			return asciiStr;
		}
	}

}
