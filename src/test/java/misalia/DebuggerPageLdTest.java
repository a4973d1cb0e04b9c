/*
 * Checks that DebuggerPage.getLDContent returns the text of a zip entry by its relative path,
 * written with forward or back slashes, and returns an empty string when no entry matches.
 */
package misalia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DebuggerPageLdTest {

	@TempDir
	File dir;

	@Test
	public void readsTheLinkerScriptAtARelativePathOfATemplateZip() throws Exception {
		StringBuilder script = new StringBuilder("MEMORY\n{\n");
		// 100 region lines of about 55 bytes each make the script roughly 5 KB, longer than a
		// single small read.
		for (int i = 0; i < 100; i++) {
			script.append("\tREGION").append(i).append(" (rx) : ORIGIN = 0x00000000, LENGTH = 64K\n");
		}
		script.append("}\n");
		File zip = new File(dir, "CH32V103C8T6.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// A directory entry Ld/ comes before Ld/Link.ld, with other entries around it, so the
			// lookup has to match the full path.
			String[][] entries = { { "Startup/startup.S", "_start:" }, { "Ld/", "" }, { "Ld/Link.ld", script.toString() },
					{ "User/main.c", "int main;" } };
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		DebuggerPage page = new DebuggerPage();
		assertEquals(script.toString(), page.getLDContent(zip, "Ld/Link.ld"));
		assertEquals(script.toString(), page.getLDContent(zip, "Ld\\Link.ld"));
		assertEquals("", page.getLDContent(zip, "Ld/Other.ld"));
	}
}
