/*
 * Tests a project's Debugger property page and AutoStartAction.updateLaunchContent on real files
 * under the install location. onPage opens the page in a non-blocking PropertyDialog, hands the
 * action the page and its first three combos (vendor, MCU and link, in widget order), and closes
 * the dialog even if the action fails. Apply must rewrite .template, the launch file's OpenOCD and
 * GDB attributes and the toolchain path preference, and it must refuse empty choices. For a custom
 * vendor, the launch file takes its config files from a component folder that earlyStartup reads.
 */
package misalia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testrunner.TestFiles.delete;
import static testrunner.TestFiles.settle;
import static testrunner.TestFiles.write;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import autoStart.AutoStartAction;
import importOperation.ImportUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import testrunner.UI;

class DebuggerPageTest {

	/**
	 * The install location as a file; the template zip, toolchain paths and the component folder
	 * are all resolved against it.
	 */
	private static final File INSTALL = new File(Platform.getInstallLocation().getURL().getFile());
	private static final String SERVER = "com.mounriver.debug.gdbjtag.openocd.gdbServerExecutable";
	private static final String SERVER_OTHER = "com.mounriver.debug.gdbjtag.openocd.gdbServerOther";
	private static final String GDB = "org.eclipse.cdt.dsf.gdb.DEBUG_NAME";

	/**
	 * A functional interface, so the lambdas passed to onPage can throw checked exceptions.
	 */
	private interface PageAction {
		void run(DebuggerPage page, Combo vendor, Combo mcu, Combo link) throws Exception;
	}

	/** Opens the project's Debugger property page, runs the action on it and closes the dialog. */
	private static void onPage(IProject project, PageAction action) throws Exception {
		UI.run(() -> {
			PropertyDialog dialog = PropertyDialog.createDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"misalia.DebuggerPage", project);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				List<Combo> combos = new ArrayList<Combo>();
				collect(dialog.getShell(), combos);
				// Vendor, MCU and link are taken to be the first three combos found by the
				// depth-first collect.
				action.run((DebuggerPage) dialog.getCurrentPage(), combos.get(0), combos.get(1), combos.get(2));
			} finally {
				dialog.close();
			}
		});
	}

	private static void collect(Composite parent, List<Combo> combos) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Combo) {
				combos.add((Combo) child);
			} else if (child instanceof Composite) {
				collect((Composite) child, combos);
			}
		}
	}

	private static void choose(Combo combo, String item) {
		// select fires no event, so Selection is sent by hand to let the page's listeners react as
		// they would to a user's choice.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static String attribute(File launch, String key) throws Exception {
		// Returns the value of the first stringAttribute with that key, or null when none matches.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(launch).getElementsByTagName("stringAttribute");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (element.getAttribute("key").equals(key)) {
				return element.getAttribute("value");
			}
		}
		return null;
	}

	@Test
	void applyKeepsTheChoiceAndRewritesTheLaunchFile() throws Exception {
		File zip = new File(INSTALL, "template/wizard/WCH/RISC-V/CH32V103/NoneOS/CH32V103C8T6.zip");
		// Imports the CH32V103C8T6 template zip as project blinky with link WCH-Link; the launch
		// file read next comes from this import.
		IProject project = ImportUtil.importProjectFromZip(false, 12, "WCH", "CH32V103", "blinky", null, "WCH-Link",
				zip.getAbsolutePath(), new NullProgressMonitor());
		File dir = project.getLocation().toFile();
		File launch = new File(dir, "blinky.launch");
		try {
			String text = new String(Files.readAllBytes(launch.toPath()), "UTF-8");
			// The launch file is pointed at /old/ instead of ${eclipse_home}toolchain/, so the
			// later checks show that Apply rewrote these paths.
			write(launch, text.replace("${eclipse_home}toolchain/", "/old/"));
			write(new File(dir, ".template"), "Vendor=WCH\nToolchain=RISC-V\nSeries=CH32V103\nMCU=CH32V103C8T6\nLink=WCH-Link\n");

			// Removes the toolchain path preference, so the final check shows that Apply writes it
			// again.
			new ProjectScope(project).getNode("ilg.gnumcueclipse.managedbuild.cross.riscv").remove("toolchain.path.512258282");
			// The Properties view is already open, on a plain page: Apply still updates the toolchain
			UI.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("org.eclipse.ui.views.PropertySheet"));

			onPage(project, (page, vendor, mcu, link) -> {
				assertEquals("WCH", vendor.getText());
				assertEquals("CH32V103C8T6", mcu.getText());
				assertEquals("WCH-Link", link.getText());
				// Only the link changes, from WCH-Link to WCH-LinkE.
				choose(link, "WCH-LinkE");
				page.performApply();
			});

			String template = new String(Files.readAllBytes(new File(dir, ".template").toPath()), "UTF-8");
			for (String line : new String[] {"Vendor=WCH", "MCU=CH32V103C8T6", "Link=WCH-LinkE", "Mcu Type=CH32V103"}) {
				// The lines written by Apply end with the platform line separator, and Mcu
				// Type=CH32V103 appears although the file written above had no such line.
				assertTrue(template.contains(line + System.lineSeparator()), template);
			}
			assertEquals("${eclipse_home}toolchain/OpenOCD/bin/openocd", attribute(launch, SERVER));
			assertEquals("-f \"${eclipse_home}toolchain/OpenOCD/bin/wch-riscv.cfg\"", attribute(launch, SERVER_OTHER));
			assertEquals("${eclipse_home}toolchain/RISC-V Embedded GCC/bin/riscv-none-embed-gdb", attribute(launch, GDB));
			assertEquals(new File(INSTALL, "toolchain/RISC-V Embedded GCC/bin").getAbsolutePath(),
					new ProjectScope(project).getNode("ilg.gnumcueclipse.managedbuild.cross.riscv").get("toolchain.path.512258282", null));
		} finally {
			settle();
			project.delete(true, true, null);
		}
	}

	@Test
	void applyRefusesAnEmptyVendorMcuOrLink() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("unchosen");
		project.create(null);
		project.open(null);
		File template = new File(project.getLocation().toFile(), ".template");
		try {
			// A .template with vendor, MCU and link; its bytes must be unchanged after the three
			// refused Apply calls.
			write(template, "Vendor=WCH\nMCU=CH32V103C8T6\nLink=WCH-Link\n");
			byte[] before = Files.readAllBytes(template.toPath());
			onPage(project, (page, vendor, mcu, link) -> {
				// After performDefaults, Apply fails with DebuggerPage_5. Selecting WCH without
				// firing Selection gives DebuggerPage_4. A properly chosen WCH with an emptied
				// link combo gives DebuggerPage_3.
				page.performDefaults();
				page.performApply();
				assertEquals(Messages.DebuggerPage_5, page.getErrorMessage());
				vendor.select(vendor.indexOf("WCH"));
				page.performApply();
				assertEquals(Messages.DebuggerPage_4, page.getErrorMessage());
				choose(vendor, "WCH");
				link.removeAll();
				page.performApply();
				assertEquals(Messages.DebuggerPage_3, page.getErrorMessage());
			});
			assertArrayEquals(before, Files.readAllBytes(template.toPath()));
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	void launchOfACustomVendorTakesTheComponentsConfigsAndOthersStaysAsItIs() throws Exception {
		// A component folder for the custom vendor ACME. Its manifest lists debugger LinkX with
		// linkx.cfg and MCU ACME1 with acme1.cfg.
		File component = new File(INSTALL, "Specific_Chip_Folder/ACME/Board");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("custom");
		project.create(null);
		project.open(null);
		File dir = project.getLocation().toFile();
		File launch = new File(dir, "custom.launch");
		try {
			write(new File(component, "Manifest/manifest_dbg.xml"), "<manifest><debuggerlist><d name=\"LinkX\">"
					+ "<c type=\"riscv\" value=\"linkx.cfg\"/></d></debuggerlist><mculist><m name=\"ACME1\" mcuconfig=\"acme1.cfg\">"
					+ "<d type=\"LinkX\"><c type=\"reset\" value=\"reset\"/></d></m></mculist></manifest>");
			write(new File(component, "toolchain/OpenOCD/bin/linkx.cfg"), "adapter driver dummy\n");
			// Runs after the manifest and linkx.cfg are written, so the component exists when
			// earlyStartup runs; it runs again in finally once the folder is deleted.
			new AutoStartAction().earlyStartup();
			write(new File(dir, ".template"), "Vendor=ACME\nToolchain=RISC-V\nMCU=ACME1\nLink=LinkX\n");
			write(new File(dir, "acme1.cfg"), "set CHIPNAME acme1\n");
			write(launch, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><launchConfiguration type=\"t\">"
					+ "<stringAttribute key=\"" + SERVER + "\" value=\"old\"/><stringAttribute key=\"" + SERVER_OTHER + "\" value=\"old\"/>"
					+ "<stringAttribute key=\"" + GDB + "\" value=\"old\"/></launchConfiguration>");

			byte[] before = Files.readAllBytes(launch.toPath());
			// Vendor Others must leave the launch file unchanged byte for byte.
			AutoStartAction.updateLaunchContent(project, "Others", "Others");
			assertArrayEquals(before, Files.readAllBytes(launch.toPath()));

			AutoStartAction.updateLaunchContent(project, "ACME", "LinkX");
			// For ACME the server options name both config files by absolute path, the debugger's
			// linkx.cfg first and then the project's acme1.cfg; the server and GDB paths end in
			// .exe.
			assertEquals("-f \"" + new File(component, "toolchain/OpenOCD/bin/linkx.cfg").getAbsolutePath() + "\" -f \""
					+ new File(dir, "acme1.cfg").getAbsolutePath() + "\"", attribute(launch, SERVER_OTHER));
			assertEquals("${eclipse_home}toolchain/OpenOCD/bin/openocd.exe", attribute(launch, SERVER));
			assertEquals("${eclipse_home}toolchain/RISC-V Embedded GCC/bin/riscv-none-embed-gdb.exe", attribute(launch, GDB));
		} finally {
			settle();
			project.delete(true, true, null);
			// Deletes Specific_Chip_Folder/ACME, two levels above Board.
			delete(component.getParentFile().getParentFile());
			new AutoStartAction().earlyStartup();
		}
	}
}
