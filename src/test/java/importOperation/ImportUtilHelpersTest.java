/*
 * Tests two ImportUtil helpers: zip extraction that writes only entries resolving inside the
 * target folder, and URI-component encoding of text as UTF-8 percent escapes.
 */
package importOperation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ImportUtilHelpersTest {

	@TempDir
	Path dir;

	@Test
	public void unzipsEachEntryThatLandsInsideAndSkipsTheOthers() throws Exception {
		Path zip = dir.resolve("project.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			// Two entries climb out of the target with "..", one is a directory with no content,
			// and one uses '*' where a path separator would go. The expected inc/board.h shows '*'
			// is turned into a folder break.
			String[][] entries = { { "../evil.txt", "evil" }, { "../out2/x.txt", "evil" }, { "src/", null },
					{ "src/main.c", "int main;" }, { "inc*board.h", "#define BOARD" }, { "readme.txt", "read me" } };
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				if (entry[1] != null) {
					out.write(entry[1].getBytes(StandardCharsets.UTF_8));
				}
				out.closeEntry();
			}
		}
		Path target = dir.resolve("out");
		ImportUtil.unZipFile(zip.toFile(), target.toString());

		assertEquals("int main;", Files.readString(target.resolve("src/main.c")));
		assertEquals("#define BOARD", Files.readString(target.resolve("inc/board.h")));
		assertEquals("read me", Files.readString(target.resolve("readme.txt")));
		// Neither ".." entry was written beside or outside the target folder.
		assertFalse(Files.exists(dir.resolve("evil.txt")));
		assertFalse(Files.exists(dir.resolve("out2")));
	}

	@Test
	public void encodesEveryCharacterOutsideTheUnreservedSetAsUtf8Escapes() {
		// Letters and ~*'()!-_. pass through unchanged, while space, '/' and '%' become %20, %2F
		// and %25.
		assertEquals("a%20b%2Fc%25d~*'()!-_.", ImportUtil.encodeURIComponent("a b/c%d~*'()!-_."));
		// Newline is one byte, é two bytes and the CJK character three bytes, and each byte is
		// escaped with upper-case hex.
		assertEquals("%0A%C3%A9%E4%B8%AD", ImportUtil.encodeURIComponent("\n\u00e9\u4e2d"));
		assertEquals("", ImportUtil.encodeURIComponent(""));
		// An empty string stays empty, and null gives null.
		assertNull(ImportUtil.encodeURIComponent(null));
	}
}
