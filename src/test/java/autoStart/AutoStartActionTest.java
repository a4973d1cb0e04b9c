/*
 * Tests the start-up action that reads the debugger and flash manifests under the install location
 * into a static vendor list, along with its launch-file update, its active-configuration reset and
 * its project-name warning. Each manifest test writes files under INSTALL, calls earlyStartup() to
 * reparse, then reads getVendorComponentList(). An assertion only sees files written before the
 * latest earlyStartup(). Each finally block deletes its files and calls earlyStartup() again, so
 * the shared static list is back in its shipped state for whichever test runs next.
 */
package autoStart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testrunner.TestFiles.delete;
import static testrunner.TestFiles.project;
import static testrunner.TestFiles.settle;
import static testrunner.TestFiles.write;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import misalia.Debugger;
import misalia.FlashDescription;
import misalia.MCU;
import misalia.VendorComponent;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;

import testrunner.UI;

class AutoStartActionTest {

	/**
	 * The file part of the running platform's install URL. The shipped Manifest and
	 * Specific_Chip_Folder trees and the toolchain folders are resolved against it, and
	 * MRSUtilsTest imports it for the same purpose.
	 */
	static final File INSTALL = new File(Platform.getInstallLocation().getURL().getFile());

	/**
	 * Linear search by exact vendor name that returns the first match. It returns null when
	 * nothing matches, which the tests use to assert that a vendor has gone after cleanup.
	 */
	static VendorComponent vendor(String name) {
		for (VendorComponent vendorComponent : AutoStartAction.getVendorComponentList()) {
			if (vendorComponent.getVendor().equals(name)) {
				return vendorComponent;
			}
		}
		return null;
	}

	/**
	 * Calling equals on the wanted name rather than on the MCU's name means an MCU parsed without
	 * a name simply fails to match instead of throwing; the name passed in must not be null.
	 */
	static MCU mcu(VendorComponent vendorComponent, String name) {
		for (MCU mcu : vendorComponent.getMcuList()) {
			if (name.equals(mcu.getName())) {
				return mcu;
			}
		}
		return null;
	}

	/**
	 * Checks values from the shipped manifest: the WCH chip is not custom, every one of its
	 * debuggers carries the same config files and commands, and the debugger names come back in
	 * the order WCH-Link, WCH-LinkE.
	 */
	@Test
	void startUpParsedTheShippedManifest() {
		VendorComponent wch = vendor("WCH");
		assertNotNull(wch);
		MCU mcu = mcu(wch, "CH32V103C8T6");
		assertFalse(mcu.isCustomed());
		List<String> links = new ArrayList<String>();
		for (Debugger debugger : mcu.getDebuggerList()) {
			links.add(debugger.getName());
			assertEquals("wch-riscv.cfg", debugger.getRvConfigName());
			assertEquals("wch-arm.cfg", debugger.getArmConfigName());
			assertEquals("reset run", debugger.getCmdReset());
			assertEquals("flash erase_sector 0 0 last", debugger.getCmdErase());
			assertEquals("flash write_image", debugger.getCmdPrgram());
			assertEquals("verify_image", debugger.getCmdVerify());
		}
		assertEquals(Arrays.asList("WCH-Link", "WCH-LinkE"), links);
		FlashDescription flash = wch.getFlashDescriptionList().get(0);
		assertEquals("CH32V103", flash.getMcuType());
		assertFalse(flash.isbArm());
		assertTrue(flash.isbSupportProgram() && flash.isbSupportVerify() && flash.isbSupportEraseAll());
		// The address array is wrapped in a list so its contents are compared, not the array
		// reference.
		assertEquals(Arrays.asList("0x08000000"), Arrays.asList(flash.getAddressArr()));
	}

	@Test
	void customComponentsJoinTheirVendorOrMakeANewOneAfterWch() throws Exception {
		File root = new File(INSTALL, "Specific_Chip_Folder");
		// %s is filled with the MCU name, so both custom components share one debugger definition
		// (LinkX with a riscv config) and one MCU that refers to it.
		String manifest = "<manifest><debuggerlist><d name=\"LinkX\"><c type=\"riscv\" value=\"linkx.cfg\"/></d></debuggerlist>"
				+ "<mculist><m name=\"%s\" mcuconfig=\"m.cfg\"><d type=\"LinkX\"><c type=\"reset\" value=\"reset\"/></d></m></mculist></manifest>";
		try {
			write(new File(root, "WCH/MyChip/Manifest/manifest_dbg.xml"), String.format(manifest, "MYCHIP1"));
			// The value has a space on each side and a trailing newline, and the test expects 17,
			// so the id must be trimmed before it is parsed as a number.
			write(new File(root, "WCH/MyChip/flash.mcuID"), " 17 \n");
			write(new File(root, "ACME/Board/Manifest/manifest_dbg.xml"), String.format(manifest, "ACME1"));
			new AutoStartAction().earlyStartup();

			List<String> vendors = new ArrayList<String>();
			for (VendorComponent vendorComponent : AutoStartAction.getVendorComponentList()) {
				vendors.add(vendorComponent.getVendor());
			}
			// WCH stays first and ACME is appended after it. The WCH custom chip joins the
			// existing WCH entry instead of adding a second WCH vendor.
			assertEquals(Arrays.asList("WCH", "ACME"), vendors);
			MCU custom = mcu(vendor("WCH"), "MYCHIP1");
			assertNotNull(mcu(vendor("WCH"), "CH32V103C8T6"));
			assertTrue(custom.isCustomed());
			// The component name is the folder between the vendor folder and Manifest, here
			// WCH/MyChip gives MyChip.
			assertEquals("MyChip", custom.getCustomComponentName());
			assertEquals(17, custom.getFlash_mcuID());
			assertEquals("linkx.cfg", custom.getDebuggerList().get(0).getRvConfigName());
			MCU other = mcu(vendor("ACME"), "ACME1");
			assertTrue(other.isCustomed());
			assertEquals("Board", other.getCustomComponentName());
		} finally {
			delete(root);
			new AutoStartAction().earlyStartup();
		}
		// ACME is gone after the cleanup reparse, which shows that earlyStartup rebuilds the list
		// rather than adding to it.
		assertEquals(null, vendor("ACME"));
	}

	@Test
	void incompleteManifestEntriesAndPlainFilesLeaveTheRestParsed() throws Exception {
		File manifest = new File(INSTALL, "Manifest/ACME/manifest_dbg.xml");
		File plain = new File(INSTALL, "Manifest/readme.txt");
		File custom = new File(INSTALL, "Specific_Chip_Folder");
		IProject project = project("acme");
		try {
			// a chip type and a support entry with one attribute each, an MCU with no name
			write(manifest, "<manifest><mculist><m mcuconfig=\"m.cfg\"/></mculist>"
					+ "<flashMapping><t name=\"ACME1\"><s type=\"verify\"/></t></flashMapping></manifest>");
			// Plain files placed where vendor folders are expected; the checks below show they are
			// skipped without stopping the parse.
			write(plain, "notes");
			write(new File(custom, "readme.txt"), "notes");
			write(new File(custom, "WCH/MyChip/Manifest/manifest_dbg.xml"), "<manifest><mculist>"
					+ "<m name=\"MYCHIP1\" mcuconfig=\"m.cfg\"/></mculist></manifest>");
			new AutoStartAction().earlyStartup();

			// The flash mapping entry still yields its chip type even though its support entry
			// carries only a type.
			assertEquals("ACME1", vendor("ACME").getFlashDescriptionList().get(0).getMcuType());
			assertNotNull(mcu(vendor("WCH"), "MYCHIP1"));
			// No vendor is created from the readme file's name.
			assertEquals(null, vendor("readme.txt"));

			// the launch update passes the nameless MCU
			write(new File(project.getLocation().toFile(), ".launch"), "<launchConfiguration><stringAttribute "
					+ "key=\"com.mounriver.debug.gdbjtag.openocd.gdbServerExecutable\" value=\"old\"/></launchConfiguration>");
			// The vendor list still holds the ACME MCU that has no name. The expected openocd path
			// in the result shows the update gets past it.
			AutoStartAction.updateLaunchContent(project, "ACME", "LinkX");
			String launch = Files.readString(project.getLocation().append(".launch").toFile().toPath());
			assertTrue(launch.contains("toolchain/OpenOCD/bin/openocd.exe"), launch);
		} finally {
			delete(manifest.getParentFile());
			plain.delete();
			delete(custom);
			new AutoStartAction().earlyStartup();
			settle();
			project.delete(true, true, null);
		}
	}

	@Test
	void startUpMakesTheFirstConfigurationActive() throws Exception {
		IProject project = project("configs");
		try {
			write(new File(project.getLocation().toFile(), ".cproject"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cproject>"
					+ "<cconfiguration id=\"cfg.debug\"/><cconfiguration id=\"cfg.release\" active=\"true\"/></cproject>");
			// The .cproject was written straight to disk, so the workspace must be refreshed
			// before CoreModel reads the description.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			assertEquals("cfg.release", CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration().getId());
			// Starting up with cfg.release active must switch the project to cfg.debug, the first
			// configuration in the file.
			new AutoStartAction().earlyStartup();
			assertEquals("cfg.debug", CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration().getId());
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	void aProjectNamedWithAForbiddenCharacterIsWarnedOfOnce() throws Exception {
		// The watcher is started before the project exists, so a warning raised as soon as the
		// project appears is still captured.
		UI.Watcher watcher = UI.watch(null);
		IProject project = project("demo(1)");
		try {
			// Waits up to 10000 ms for the first captured text.
			assertTrue(UI.waitFor(() -> !watcher.texts.isEmpty(), 10000));
			// two more rounds of the loop
			Thread.sleep(4500);
		} finally {
			watcher.stop();
			project.delete(true, true, null);
		}
		// Exactly one text after the extra rounds shows the warning is not repeated for the same
		// project.
		assertEquals(1, watcher.texts.size());
		String text = watcher.texts.get(0);
		assertTrue(text.contains(NLS.bind(Messages.AutoStartLoop_Warning, "demo(1)")), text);
		// The text must name both the project and the forbidden character '('.
		assertTrue(text.contains(NLS.bind(Messages.AutoStartLoop_WarningInfo, '(')), text);
	}
}
