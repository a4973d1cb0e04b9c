/*
 * Tests the static base-conversion helpers and the octal-escape decoder. Each conversion is
 * checked with a worked value, and each failure case is expected to surface as
 * NumberFormatException.
 */
package autoStart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class MRSParseNumberFormatTest {

	@Test
	public void convertsBetweenEveryBaseAndDropsTheHexPrefixInEitherCase() {
		// Example: 0x1F is 31 in base 16, and 31 is 11111 in binary, with the prefix dropped
		// before parsing.
		assertEquals("11111", MRSParseNumberFormat.other2Binary("0x1F", 16));
		assertEquals("1111", MRSParseNumberFormat.octal2Binary("17"));
		assertEquals("1010", MRSParseNumberFormat.decimal2Binary("10"));
		// Both prefix case and digit case are accepted: 0XfF is 255, which is eight ones.
		assertEquals("11111111", MRSParseNumberFormat.hex2Binary("0XfF"));

		assertEquals("12", MRSParseNumberFormat.other2Octal("1010", 2));
		assertEquals("20", MRSParseNumberFormat.other2Octal("0X10", 16));
		// With the prefix flag set, 1000 (8) becomes 010. A zero stays a single 0 rather than
		// becoming 00, and without the flag 8 is plain 10.
		assertEquals("010", MRSParseNumberFormat.binary2Octal("1000", true));
		assertEquals("0", MRSParseNumberFormat.binary2Octal("0", true));
		assertEquals("10", MRSParseNumberFormat.binary2Octal("1000", false));
		assertEquals("10", MRSParseNumberFormat.decimal2Octal("8"));
		assertEquals("37", MRSParseNumberFormat.hex2Octal("0x1f"));

		assertEquals("31", MRSParseNumberFormat.other2Decimal("0x1F", 16));
		assertEquals("5", MRSParseNumberFormat.binary2Decimal("101"));
		assertEquals("63", MRSParseNumberFormat.octal2Decimal("77"));
		assertEquals("255", MRSParseNumberFormat.hex2Decimal("0XFF"));

		// With the flag set, hex output gets a 0x prefix, and the digits come out in lower case.
		assertEquals("0xff", MRSParseNumberFormat.other2Hex("255", 10, true));
		assertEquals("1f", MRSParseNumberFormat.other2Hex("37", 8, false));
		assertEquals("f", MRSParseNumberFormat.binary2Hex("1111", false));
		assertEquals("0xf", MRSParseNumberFormat.octal2Hex("17", true));
		assertEquals("0x1000", MRSParseNumberFormat.decimal2Hex("4096", true));
	}

	@Test
	public void rejectsBadNumbersAndFormatsThatAMethodDoesNotRead() {
		// a method refuses its own target base
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Binary("101", 2));
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Octal("17", 8));
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Decimal("10", 10));
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Hex("ff", 16, true));
		// digits outside the base, an empty text, a value beyond the long range
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.hex2Decimal("0xZZ"));
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.decimal2Binary(""));
		// Sixteen F digits make 2^64 − 1, which is above Long.MAX_VALUE, so parsing fails instead
		// of wrapping around.
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Binary("FFFFFFFFFFFFFFFF", 16));
		// the prefix is only dropped from hex input
		assertThrows(NumberFormatException.class, () -> MRSParseNumberFormat.other2Hex("0x10", 10, false));
	}

	/**
	 * Only two escapes in a row are decoded. A lone escape between letters stays literal, and in a
	 * run of three the first two are decoded and the third stays literal.
	 */
	@Test
	public void decodesPairsOfOctalEscapesOnly() {
		assertEquals("AB", MRSParseNumberFormat.getAsciiString("\\101\\102"));
		assertEquals("<AB\\103>", MRSParseNumberFormat.getAsciiString("<\\101\\102\\103>"));
		assertEquals("a\\101b", MRSParseNumberFormat.getAsciiString("a\\101b"));
		// decoded characters that a replacement text would read as a group reference or escape
		assertEquals("x$\\y", MRSParseNumberFormat.getAsciiString("x\\044\\134y"));
		// digits that are no octal number stay as they are
		assertEquals("\\108\\109", MRSParseNumberFormat.getAsciiString("\\108\\109"));
		// A null input gives an empty string, not null.
		assertEquals("", MRSParseNumberFormat.getAsciiString(null));
	}
}
