/*
 * Exercises XmlMofidyUtil on files built in a JUnit temporary folder. It covers reading and
 * rewriting the root .template entry of a chip zip, setting the GCC version option in a .cproject,
 * renaming a .project, and pointing a .cproject's release builder and refresh scope at a new
 * project name. It also covers renaming a launch file together with the project names inside it.
 * Helpers build zips from name/content pairs and parse results with the JDK DOM parser, so
 * assertions look at elements and attributes rather than raw text. One util instance from
 * getInstance serves every test.
 */
package jalteFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import testrunner.TestFiles;

public class XmlMofidyUtilTest {

	/**
	 * Id of the release configuration; cproject derives the debug configuration's id from it by
	 * replacing "release" with "debug".
	 */
	private static final String RELEASE = "ilg.gnumcueclipse.managedbuild.cross.riscv.config.elf.release";

	@TempDir
	Path dir;

	private final XmlMofidyUtil util = XmlMofidyUtil.getInstance();

	/** A zip of the given name/content pairs. */
	private File zip(String name, String... entries) throws Exception {
		File file = dir.resolve(name).toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// entries alternates entry names and contents, so it needs an even count; for example
			// ("a.c", "x", ".template", "y") gives two entries.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Looks up the index-th element with that tag across the whole document, in document order.
	 */
	private static String attribute(Document doc, String tag, int index, String name) {
		return ((Element) doc.getElementsByTagName(tag).item(index)).getAttribute(name);
	}

	@Test
	public void readsAndRewritesTheTemplateAtTheRootOfAChipZip() throws Exception {
		String template = "Vendor=WCH\nToolchain=RISC-V\nSeries=CH32V103\nMCU=CH32V103C8T6\nLink=WCH-Link\n";
		// Only the .template at the root of the zip counts; sub/.template holds other content and
		// must not be returned.
		File origin = zip("CH32V103C8T6.zip", "src/main.c", "int main;", ".template", template, "sub/.template",
				"Vendor=other\n");
		assertEquals(template, util.getChipContent(origin));
		// A zip without a root .template yields an empty string, not an error.
		assertEquals("", util.getChipContent(zip("empty.zip", "main.c", "int main;")));

		File target = dir.resolve("target.zip").toFile();
		// The old vendor, toolchain and series come first, then their replacements; the MCU and
		// Link lines keep their values.
		util.modifyChipContent(origin, target, "WCH", "RISC-V", "CH32V103", "GD", "ARM", "GD32F30x");
		assertEquals("Vendor=GD\nToolchain=ARM\nSeries=GD32F30x\nMCU=CH32V103C8T6\nLink=WCH-Link\n",
				util.getChipContent(target));
		try (ZipFile copy = new ZipFile(target)) {
			assertEquals("int main;", new String(copy.getInputStream(copy.getEntry("src/main.c")).readAllBytes(),
					StandardCharsets.UTF_8));
			// Three entries, as in the origin: the template entry is replaced, not added a second
			// time, and sub/.template is kept.
			assertEquals(3, copy.size());
		}

		// a template longer than one read: its Series key lies past the first 1024 bytes
		String longTemplate = "Vendor=WCH\nDescription=" + "x".repeat(1100) + "\nSeries=CH32V103\n";
		// The 1100-character Description line pushes the Series line past 1024 bytes. WCH occurs
		// only in Vendor and CH32V103 only in Series, so the expected text is a plain replace of
		// each.
		util.modifyChipContent(zip("long.zip", ".template", longTemplate), target, "WCH", "RISC-V", "CH32V103", "GD", "ARM",
				"GD32F30x");
		assertEquals(longTemplate.replace("WCH", "GD").replace("CH32V103", "GD32F30x"), util.getChipContent(target));
	}

	@Test
	public void setsTheToolchainVersionOfTheOneOptionWhateverItHeld() throws Exception {
		IProject project = TestFiles.project("gccVersion");
		try {
			// %d fills the version suffix. The file starts at 8, and modifyCProjFile must turn it
			// into 12 while leaving a single option element.
			String option = "<option superClass=\"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.rvGcc\" "
					+ "value=\"ilg.gnumcueclipse.managedbuild.cross.riscv.option.target.rvGcc.%d\"/>";
			File file = project.getLocation().append(".cproject").toFile();
			Files.writeString(file.toPath(), "<cproject><toolChain>" + String.format(option, 8) + "</toolChain></cproject>");
			// The file was written directly to disk, so the project is refreshed to make the
			// workspace see it before the util reads it.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			util.modifyCProjFile(project, 12);
			NodeList options = parse(file).getElementsByTagName("option");
			assertEquals(1, options.getLength());
			assertTrue(((Element) options.item(0)).getAttribute("value").endsWith("rvGcc.12"));
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void renamesOnlyTheProjectsOwnName() throws Exception {
		File project = dir.resolve(".project").toFile();
		// Two name elements: the project's own and a build command's. Only the first may change,
		// so replacing every name element would fail the second assertion.
		Files.writeString(project.toPath(), "<projectDescription>\n\t<name>a-rather-long-old-project-name</name>\n"
				+ "\t<buildSpec><buildCommand><name>org.eclipse.cdt.managedbuilder.core.genmakebuilder</name>"
				+ "</buildCommand></buildSpec>\n</projectDescription>\n");
		util.onlyModifyProjectName(project, "app");
		NodeList names = parse(project).getElementsByTagName("name");
		assertEquals("app", names.item(0).getTextContent());
		assertEquals("org.eclipse.cdt.managedbuilder.core.genmakebuilder", names.item(1).getTextContent());
	}

	/**
	 * A .cproject with a debug and a release configuration, each with a toolchain holding one
	 * option and a builder, plus a refreshScope resource at /demo. Only the release builder
	 * varies, and passing an empty string leaves it out.
	 */
	private static String cproject(String releaseBuilder) {
		String builder = "<builder superClass=\"ilg.gnumcueclipse.managedbuild.cross.riscv.builder\" buildPath=\"/debug\"/>";
		return "<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ config(RELEASE.replace("release", "debug"), builder) + config(RELEASE, releaseBuilder)
				+ "</storageModule><storageModule moduleId=\"refreshScope\"><configuration configurationName=\"obj\">"
				+ "<resource resourceType=\"PROJECT\" workspacePath=\"/demo\"/></configuration></storageModule></cproject>";
	}

	/**
	 * The cconfiguration id is the given id plus ".1", and the bare id becomes the configuration's
	 * parent attribute.
	 */
	private static String config(String id, String builder) {
		return "<cconfiguration id=\"" + id + ".1\"><storageModule moduleId=\"org.eclipse.cdt.core.externalSettings\"/>"
				+ "<storageModule moduleId=\"cdtBuildSystem\"><configuration parent=\"" + id + "\"><folderInfo name=\"/\">"
				+ "<toolChain name=\"RISC-V Cross GCC\"><option id=\"o\"/>" + builder
				+ "</toolChain></folderInfo></configuration></storageModule></cconfiguration>";
	}

	@Test
	public void pointsTheReleaseBuilderAndTheRefreshScopeAtTheNewProject() throws Exception {
		File file = dir.resolve(".cproject").toFile();
		Files.writeString(file.toPath(), cproject("<builder buildPath=\"${workspace_loc:/demo}/obj\"/>"));
		util.modifyNewCProjectWithProject(file, "app");
		Document doc = parse(file);
		// The debug builder keeps /debug, since only the release builder is rewritten. In
		// ${workspace_loc:/demo}/obj only the project segment changes to app.
		assertEquals("/debug", attribute(doc, "builder", 0, "buildPath"));
		assertEquals("${workspace_loc:/app}/obj", attribute(doc, "builder", 1, "buildPath"));
		assertEquals("/app", attribute(doc, "resource", 0, "workspacePath"));

		String withoutBuilder = cproject("");
		Files.writeString(file.toPath(), withoutBuilder);
		// Without a release builder the call throws with message Messages.XmlMofidyUtil_6, and the
		// file must stay exactly as written.
		Exception e = assertThrows(Exception.class, () -> util.modifyNewCProjectWithProject(file, "app"));
		assertEquals(Messages.XmlMofidyUtil_6, e.getMessage());
		assertEquals(withoutBuilder, Files.readString(file.toPath()));
	}

	@Test
	public void renamesACopiedLaunchFileAndTheProjectItNames() throws Exception {
		// The part before " obj.launch", demo, is the project name. It is replaced by app in the
		// file name, in PROGRAM_NAME, in PROJECT_ATTR and in the mapped resource path.
		File launch = dir.resolve("demo obj.launch").toFile();
		Files.writeString(launch.toPath(), "<launchConfiguration>\n"
				+ "<stringAttribute key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"obj/demo.elf\"/>\n"
				+ "<stringAttribute key=\"org.eclipse.cdt.launch.PROJECT_ATTR\" value=\"demo\"/>\n"
				+ "<stringAttribute key=\"org.eclipse.cdt.dsf.gdb.DEBUG_NAME\" value=\"riscv-gdb\"/>\n"
				+ "<listAttribute key=\"org.eclipse.debug.core.MAPPED_RESOURCE_PATHS\"><listEntry value=\"/demo\"/></listAttribute>\n"
				+ "</launchConfiguration>\n");
		util.modifyLaunchContent(launch, "app");
		File renamed = dir.resolve("app obj.launch").toFile();
		assertFalse(launch.exists());
		Document doc = parse(renamed);
		assertEquals("obj/app.elf", attribute(doc, "stringAttribute", 0, "value"));
		assertEquals("app", attribute(doc, "stringAttribute", 1, "value"));
		// DEBUG_NAME names no project and keeps riscv-gdb.
		assertEquals("riscv-gdb", attribute(doc, "stringAttribute", 2, "value"));
		assertEquals("/app", attribute(doc, "listEntry", 0, "value"));

		// a launch file without the " obj.launch" ending names no project and stays as it is
		File other = dir.resolve("demo.launch").toFile();
		Files.writeString(other.toPath(), "<launchConfiguration/>");
		// The refusal surfaces as a RuntimeException.
		assertThrows(RuntimeException.class, () -> util.modifyLaunchContent(other, "app"));
		assertTrue(other.exists());
		assertEquals("<launchConfiguration/>", Files.readString(other.toPath()));
	}
}
