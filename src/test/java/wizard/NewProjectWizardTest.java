/*
 * Drives the new-project wizard end to end inside the running workbench. Each test builds the
 * wizard and its dialog on the UI thread and sets the page's controls as a user would, firing
 * Selection events. It then presses Finish and checks the files of the workspace project that
 * results. Dialogs that Finish opens are answered or closed by helpers, so a modal window never
 * blocks the run. Projects and template folders the tests make are removed at the end of each
 * test.
 */
package wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import testrunner.TestFiles;
import testrunner.UI;

class NewProjectWizardTest {

	/**
	 * The install folder as a path; the tests read and write template zips under template/wizard
	 * there.
	 */
	private static final String INSTALL = Platform.getInstallLocation().getURL().getFile();

	/** The wizard in its dialog, as File > New > Other opens it, with the project name typed. */
	private static NewWizardPage open(String name) throws Exception {
		// All widget work runs inside UI.sync; create() builds the page controls, so textName
		// exists before the name is typed.
		return UI.sync(() -> {
			NewProjectWizard wizard = new NewProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).create();
			NewWizardPage page = (NewWizardPage) wizard.getPages()[0];
			page.textName.setText(name);
			return page;
		});
	}

	private static void choose(Combo combo, String item) {
		// Selecting in code fires no event, so Selection is sent by hand to run the page's
		// listeners; an unknown item gives index -1, which select ignores.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static void check(Button button) {
		// As in choose, the listener must be notified by hand for the page to react to the check.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The titles of the message dialogs that finish closed. */
	private static final List<String> warnings = new ArrayList<String>();

	/** Presses Finish; a message dialog, which only a failure opens, is closed so the run goes on. */
	private static boolean finish(NewWizardPage page) throws Exception {
		// A one-element array lets the timer runnable see the flag that the finally block clears.
		boolean[] running = { true };
		// The closer reschedules itself every 200 ms on the UI thread. While sync holds that
		// thread it can fire only inside a nested event loop, such as the one a message dialog
		// opened by performFinish runs.
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell shell : UI.display().getShells())
					if (shell.getData() instanceof MessageDialog) {
						// Titles are kept so a test can assert which failure message appeared; the
						// list is static and must be cleared before use.
						warnings.add(shell.getText());
						shell.close();
					}
				if (running[0])
					UI.display().timerExec(200, this);
			}
		};
		try {
			return UI.sync(() -> {
				UI.display().timerExec(200, closer);
				return page.getWizard().performFinish();
			});
		} finally {
			running[0] = false;
		}
	}

	private static String read(IProject project, String file) throws Exception {
		// Reads straight from disk through the project location, so a resource tree that is not
		// yet refreshed does not matter.
		return Files.readString(project.getLocation().append(file).toFile().toPath());
	}

	/** Deletes the project once the refresh jobs that the import schedules have run. */
	private static void delete(String name) throws Exception {
		TestFiles.settle();
		// The first true deletes the contents on disk as well, the second forces past resources
		// out of sync with the file system.
		ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
	}

	@Test
	void finishMakesProjectFromShippedTemplate() throws Exception {
		NewWizardPage page = open("demo");
		UI.run(() -> {
			choose(page.comboVendor, "WCH");
			choose(page.comboSeries, "CH32V103");
			choose(page.comboTemplate, "NoneOS/CH32V103C8T6");
			choose(page.comboLink, "WCH-LinkE");
			assertTrue(page.isPageComplete());
		});
		assertTrue(finish(page));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		assertTrue(project.isOpen());
		// .template must record the chosen MCU, vendor and link, and the hex path built from the
		// project name, obj/demo.hex.
		String template = read(project, ".template");
		assertTrue(template.contains("MCU=CH32V103C8T6"), template);
		assertTrue(template.contains("Vendor=WCH"), template);
		assertTrue(template.contains("Link=WCH-LinkE"), template);
		assertTrue(template.contains("Target Path=obj/demo.hex"), template);
		assertTrue(project.getFile("demo.wvproj").exists());
		assertTrue(read(project, ".project").contains("<name>demo</name>"));
		String cproject = read(project, ".cproject");
		// The toolchain option must name GCC 8 and not 12; the closing quote stops rvGcc.8 from
		// matching a longer id.
		assertTrue(cproject.contains("riscv.option.target.rvGcc.8\"") && !cproject.contains("rvGcc.12"), cproject);
		// The launch file must carry the project name, demo.launch, with the program obj/demo.elf,
		// and no bare .launch may remain.
		assertFalse(project.getFile(".launch").exists());
		assertTrue(read(project, "demo.launch").contains("key=\"org.eclipse.cdt.launch.PROGRAM_NAME\" value=\"obj/demo.elf\""));
		// Finish is expected to switch the active window's page to this perspective.
		assertEquals("intro.Perspectives", UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getPerspective().getId()));
		delete("demo");
	}

	@Test
	void finishMakesSelfDefinedProject() throws Exception {
		NewWizardPage page = open("own");
		UI.run(() -> {
			// Self-defined mode takes no template, only a toolchain; the .template check below
			// expects the MCU to be the project name.
			check(page.btnSelfDefine);
			choose(page.comboToolchain, "RISC-V GCC 8");
		});
		assertTrue(finish(page));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("own");
		assertTrue(read(project, ".project").contains("<name>own</name>"));
		assertTrue(read(project, ".cproject").contains("riscv.option.target.rvGcc.8\""));
		assertTrue(read(project, ".template").contains("MCU=own"));
		// The test expects a folder named after the project there but no zip of it, and afterwards
		// removes the folder's files and then the folder.
		File folder = new File(INSTALL + "template/wizard/own");
		assertFalse(new File(folder.getPath() + ".zip").exists());
		delete("own");
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
	}

	@Test
	void finishRefusesTakenNameAndInvalidTemplate() throws Exception {
		// A workspace project with this name already exists, so Finish must refuse it.
		IProject taken = ResourcesPlugin.getWorkspace().getRoot().getProject("taken");
		taken.create(null);
		NewWizardPage page = open("taken");
		// UI.dialogs answers each dialog with its default button and returns one text per dialog;
		// exactly one error is expected.
		List<String> texts = UI.dialogs(null, () -> assertFalse(page.getWizard().performFinish()));
		assertEquals(1, texts.size());
		assertTrue(texts.get(0).contains(Messages.NewProjectWizard_2), texts.get(0));
		taken.delete(true, true, null);

		// A vendor tree Bad/RISC-V/BAD/NoneOS is written among the install's templates so that the
		// wizard offers it.
		File series = new File(INSTALL + "template/wizard/Bad/RISC-V/BAD/NoneOS");
		series.mkdirs();
		// BAD1.zip holds only an empty main.c, which Finish is expected to reject before any
		// project exists.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(series, "BAD1.zip")))) {
			zip.putNextEntry(new ZipEntry("main.c"));
		}
		try {
			NewWizardPage badPage = open("fresh");
			UI.run(() -> choose(badPage.comboVendor, "Bad"));
			// With only the vendor chosen, Finish must fail with the invalid-template message and
			// leave no project named fresh.
			texts = UI.dialogs(null, () -> assertFalse(badPage.getWizard().performFinish()));
			assertEquals(1, texts.size());
			assertTrue(texts.get(0).contains(Messages.NewProjectWizard_8), texts.get(0));
			assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("fresh").exists());

			// a template without a .cproject fails in the import, which runs apart from the UI
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(series, "BAD2.zip")))) {
				zip.putNextEntry(new ZipEntry(".project"));
				zip.write("<projectDescription><name>x</name></projectDescription>".getBytes());
			}
			NewWizardPage brokenPage = open("broken");
			UI.run(() -> {
				choose(brokenPage.comboVendor, "Bad");
				choose(brokenPage.comboTemplate, "NoneOS/BAD2");
			});
			// warnings is static and shared, so it is cleared right before the Finish whose
			// dialogs it should record.
			warnings.clear();
			// The result is not checked; the failure shows only as the message dialog that the
			// closer catches.
			finish(brokenPage);
			assertEquals(List.of(Messages.NewProjectWizard_14), warnings);
			delete("broken");
		} finally {
			// Cleanup runs even when an assertion fails: both zips first, then each folder from
			// NoneOS up to, but not including, wizard.
			new File(series, "BAD2.zip").delete();
			new File(series, "BAD1.zip").delete();
			// File.delete leaves a folder that is not empty, so a folder still holding other
			// entries stays.
			for (File dir = series; !dir.getName().equals("wizard"); dir = dir.getParentFile())
				dir.delete();
		}
	}
}
