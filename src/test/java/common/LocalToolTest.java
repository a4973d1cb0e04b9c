/*
 * Tests the JSON round trip of a SolutionSource through LocalTool, what happens with a missing or
 * null file, and the format of the log timestamp.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import autoStart.SolutionSource;

public class LocalToolTest {

	@TempDir
	Path dir;

	@Test
	public void aSolutionWrittenToAJsonFileReadsBack() throws Exception {
		// The file starts with content longer than what is written next, so a write that left the
		// old tail behind would break the read-back.
		File json = Files.writeString(dir.resolve("demo.wvsln"), "{\"old\":\"content that is longer than the new one\"}")
				.toFile();
		SolutionSource written = new SolutionSource();
		written.setSlnPath(dir.resolve("demo.wvsln").toString());
		// The space in "boot loader" checks that list entries survive the round trip as written.
		written.setPrjList(new ArrayList<String>(Arrays.asList("app", "boot loader")));
		written.setArmPath("/opt/arm");
		written.setOpenocdName("openocd");
		LocalTool.writeJsonObject(json, written);

		SolutionSource read = LocalTool.readJsonObject(json, SolutionSource.class);
		assertEquals(written.getSlnPath(), read.getSlnPath());
		assertEquals(Arrays.asList("app", "boot loader"), read.getPrjList());
		assertEquals("/opt/arm", read.getArmPath());
		assertEquals("openocd", read.getOpenocdName());
	}

	@Test
	public void aMissingFileIsNeitherCreatedNorRead() throws Exception {
		File missing = dir.resolve("missing.wvsln").toFile();
		// Writing to a file that does not exist leaves it uncreated. Reading a missing file, or a
		// null one, returns null instead of throwing.
		LocalTool.writeJsonObject(missing, new SolutionSource());
		assertFalse(missing.exists());
		assertNull(LocalTool.readJsonObject(missing, SolutionSource.class));
		assertNull(LocalTool.readJsonObject(null, SolutionSource.class));
	}

	@Test
	public void theLogTimeIsTheTimeOfDayToTheMillisecond() {
		// The pattern expects hh:mm:ss:SSS, two digits for each time part and three for the
		// milliseconds, all separated by colons.
		assertTrue(LogUtil.getCurrentTime().matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d"), LogUtil.getCurrentTime());
	}
}
