/*
 * Tests MRSUtils against a running workbench: project selection in the Project Explorer or the
 * active editor, MCU-to-type mapping from flash manifests, toolchain path preferences, and the
 * product check. UI work goes through UI.sync or UI.run, and the manifest test reparses with
 * earlyStartup() both after writing its files and after deleting them.
 */
package autoStart;

import static autoStart.AutoStartActionTest.INSTALL;
import static testrunner.TestFiles.delete;
import static testrunner.TestFiles.project;
import static testrunner.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

import testrunner.UI;

class MRSUtilsTest {

	private static CommonNavigator explorer() throws Exception {
		// Shows the Project Explorer view and casts it so its viewer's selection can be set.
		return UI.sync(() -> (CommonNavigator) page().showView("org.eclipse.ui.navigator.ProjectExplorer"));
	}

	private static IWorkbenchPage page() {
		// Only called inside UI.sync or UI.run lambdas in this class.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * With an empty selection, setActiveProj is expected to pick the workspace root's first
	 * project as getProjects returns it. Once zzz is selected, that project is used instead.
	 */
	@Test
	void setActiveProjSelectsTheFirstProjectWhereNothingIsSelected() throws Exception {
		IProject first = project("aaa");
		IProject second = project("zzz");
		IFile file = second.getFile("main.c");
		// An empty file is created so that a text editor can be opened on it.
		file.create(new java.io.ByteArrayInputStream(new byte[0]), true, null);
		try {
			CommonNavigator explorer = explorer();
			UI.run(() -> explorer.getCommonViewer().setSelection(StructuredSelection.EMPTY));
			MRSUtils.setActiveProj();
			assertEquals(ResourcesPlugin.getWorkspace().getRoot().getProjects()[0], UI.sync(MRSUtils::getSelectedProject));

			UI.run(() -> explorer.getCommonViewer().setSelection(new StructuredSelection(second)));
			MRSUtils.setActiveProj();
			assertEquals(second, UI.sync(MRSUtils::getSelectedProject));

			// nothing selected: the active editor's file tells the project, and with no editor none
			UI.run(() -> {
				IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
				explorer.getCommonViewer().setSelection(StructuredSelection.EMPTY);
			});
			assertEquals(second, UI.sync(MRSUtils::getSelectedProject));
			UI.run(() -> page().closeAllEditors(false));
			assertNull(UI.sync(MRSUtils::getSelectedProject));
		} finally {
			first.delete(true, true, null);
			second.delete(true, true, null);
		}
	}

	@Test
	void mcuToTypeGivesTheFlashMappingNameOrTheMcuName() throws Exception {
		// The shipped mapping turns CH32V103C8T6 into CH32V103, and a name with no mapping comes
		// back unchanged.
		assertEquals("CH32V103", MRSUtils.mcuToType("CH32V103C8T6"));
		assertEquals("XY1234", MRSUtils.mcuToType("XY1234"));
		File manifest = new File(INSTALL, "Manifest/ZTEST");
		try {
			// Adds two mappings. The expected results show that CH565/9 covers both CH569W and
			// CH565M, while CH573F falls through to the shorter CH5.
			write(new File(manifest, "manifest_dbg.xml"), "<manifest><flashMapping>"
					+ "<t name=\"CH565/9\" id=\"5\" armCore=\"false\"/><t name=\"CH5\" id=\"6\" armCore=\"false\"/></flashMapping></manifest>");
			new AutoStartAction().earlyStartup();
			assertEquals("CH565/9", MRSUtils.mcuToType("CH569W"));
			assertEquals("CH565/9", MRSUtils.mcuToType("CH565M"));
			assertEquals("CH5", MRSUtils.mcuToType("CH573F"));
		} finally {
			delete(manifest);
			new AutoStartAction().earlyStartup();
		}
	}

	@Test
	void updateProjectTcPointsAtTheToolchainOfTheProjectsCore() throws Exception {
		IProject project = project("toolchains");
		File template = new File(project.getLocation().toFile(), ".template");
		try {
			write(template, "Vendor=WCH\nToolchain=ARM\n");
			assertTrue(MRSUtils.isARM(project));
			MRSUtils.updateProjectTc(project);
			// An ARM template leads to the arm-none-eabi-gcc bin folder, stored under the ARM
			// managed-build node in project-scoped preferences.
			assertEquals(new File(INSTALL, "toolchain/arm-none-eabi-gcc/bin").getAbsolutePath(), new ProjectScope(project)
					.getNode("ilg.gnumcueclipse.managedbuild.cross.arm").get("toolchain.path.962691777", null));

			// With no Toolchain key, the project is treated as RISC-V. The prefs file check shows
			// the setting is written to the project's .settings folder on disk.
			write(template, "Vendor=WCH\n");
			MRSUtils.updateProjectTc(project);
			assertEquals(new File(INSTALL, "toolchain/RISC-V Embedded GCC/bin").getAbsolutePath(), new ProjectScope(project)
					.getNode("ilg.gnumcueclipse.managedbuild.cross.riscv").get("toolchain.path.512258282", null));
			assertTrue(new File(project.getLocation().toFile(), ".settings/ilg.gnumcueclipse.managedbuild.cross.riscv.prefs").isFile());
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	void theRunningProductIsTheOneThePluginDefines() {
		assertTrue(MRSUtils.isMRSStandard());
	}
}
