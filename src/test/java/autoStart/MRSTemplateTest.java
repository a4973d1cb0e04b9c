/*
 * Tests reading, defaulting and saving of a project's .template key=value file through
 * MRSTemplate. Each test gets a fresh templateTest project whose .template sits at the project
 * root, and the project is deleted afterwards, so no file carries over from one test to the next.
 */
package autoStart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MRSTemplateTest {

	/**
	 * toString and the saved file join lines with the platform separator, so expected texts are
	 * built with it.
	 */
	private static final String NL = System.getProperty("line.separator", "\n");

	private IProject project;
	private File file;

	/**
	 * The project is reused if it already exists; either way it is opened before the file path is
	 * taken from its location.
	 */
	@BeforeEach
	public void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("templateTest");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		file = new File(project.getLocation().toFile(), ".template");
	}

	@AfterEach
	public void deleteProject() throws Exception {
		project.delete(true, true, null);
	}

	private void write(String... lines) throws Exception {
		// Lines are always joined with \n here, so reading must accept \n endings on any platform.
		Files.writeString(file.toPath(), String.join("\n", lines) + "\n");
	}

	@Test
	public void readsEachKeyOfATemplate() throws Exception {
		// The expected values show that " GD " and " 3" are trimmed and that the backslash in the
		// target path becomes File.separator. They also show that "TRUE" reads as true, while
		// "yes" and an empty value read as false.
		write("Vendor= GD ", "Toolchain=ARM", "Mcu Type=GD32F303", "MCU=GD32F303CCT6", "Link=GD-Link",
				"Target Path=obj\\out.hex", "CLKSpeed= 3", "DebugInterfaceMode=1", "Erase All=TRUE", "Verify=yes",
				"SDIPrintf=");
		MRSTemplate t = MRSTemplate.getTemplateFromProject(project);
		assertEquals("GD", t.getVendor());
		assertEquals("ARM", t.getToolchain());
		assertEquals("GD32F303", t.getMcuType());
		assertEquals("GD32F303CCT6", t.getMcu());
		assertEquals("GD-Link", t.getLink());
		assertEquals("obj" + File.separator + "out.hex", t.getTargetPath());
		assertEquals(3, t.getClkSpeed());
		assertEquals(1, t.getDebugInterfaceMode());
		assertTrue(t.isbEraseAll());
		assertFalse(t.isbVerify());
		assertFalse(t.isbSDIPrintf());
	}

	/**
	 * With no .template present, reading creates the file and returns the defaults, and toString
	 * lists all eighteen keys in a fixed order.
	 */
	@Test
	public void aMissingTemplateIsCreatedAndGivesTheDefaults() throws Exception {
		MRSTemplate t = MRSTemplate.getTemplateFromProject(project);
		assertTrue(file.isFile());
		assertEquals(String.join(NL, "Vendor=WCH", "Toolchain=RISC-V", "Series=CH32L103", "RTOS=NoneOS", "MCU=",
				"Link=WCH-Link", "PeripheralVersion=1.0", "Description=", "Mcu Type=", "Address=0x08000000",
				"Target Path=", "CLKSpeed=1", "DebugInterfaceMode=0", "Erase All=false", "Program=false",
				"Verify=false", "Reset=false", "SDIPrintf=false") + NL, t.toString());
	}

	@Test
	public void savedSettingsReplaceTheWholeFileAndReadBackUnchanged() throws Exception {
		StringBuilder longer = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			longer.append("Old line ").append(i).append('\n');
		}
		// Fills the file with 100 old lines, far longer than the saved settings. Any old text left
		// behind would then break the exact-equality check below.
		Files.writeString(file.toPath(), longer);
		MRSTemplate t = new MRSTemplate();
		t.setVendor("WCH");
		t.setMcu("CH32V103C8T6");
		t.setPeripheralVersion("2.1");
		t.setDescription("demo board");
		t.setClkSpeed(2);
		t.setbReset(true);
		MRSTemplate.saveDownloadSettings(project, t);
		assertEquals(t.toString(), Files.readString(file.toPath()));

		// Reading the saved file back gives the same toString, so each key written can be read
		// back.
		MRSTemplate read = MRSTemplate.getTemplateFromProject(project);
		assertEquals("CH32V103C8T6", read.getMcu());
		assertEquals("2.1", read.getPeripheralVersion());
		assertEquals("demo board", read.getDescription());
		assertEquals(t.toString(), read.toString());
	}

	/**
	 * The clock speed is parsed as an integer, and a non-numeric value propagates
	 * NumberFormatException instead of falling back to a default.
	 */
	@Test
	public void aNonNumericClockSpeedThrows() throws Exception {
		write("Vendor=WCH", "CLKSpeed=fast");
		assertThrows(NumberFormatException.class, () -> MRSTemplate.getTemplateFromProject(project));
	}
}
