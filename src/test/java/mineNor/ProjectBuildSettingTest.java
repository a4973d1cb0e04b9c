/*
 * Checks ProjectBuildSettingMenuDelegate, the drop-down button for build settings. With one
 * project it opens that project's build configurations; with two projects and no selection it
 * warns. Its menu lists every project, checks the one chosen through ProjectBuildSettingAction,
 * and names that project in the tooltip. clear runs before and after each test, leaving an empty
 * workspace, no editors and an empty Project Explorer selection. project creates a project with a
 * .cproject and waits until the explorer tree holds an item for it.
 */
package mineNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testrunner.TestFiles;
import testrunner.UI;

class ProjectBuildSettingTest {
	private final ProjectBuildSettingMenuDelegate delegate = new ProjectBuildSettingMenuDelegate();
	/**
	 * A bare drop-down action passed to the delegate as its button; the last test reads its
	 * tooltip back.
	 */
	private final IAction button = new Action("Build Settings", IAction.AS_DROP_DOWN_MENU) {
	};

	/** Starts from a workspace without projects, nothing selected in the Project Explorer and no editor. */
	@BeforeEach
	@AfterEach
	void clear() throws Exception {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (IProject project : root.getProjects()) {
			// Projects of other folders keep their files.
			project.delete(root.getLocation().isPrefixOf(project.getLocation()), true, null);
		}
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeAllEditors(false);
			((CommonNavigator) page.showView(IPageLayout.ID_PROJECT_EXPLORER)).selectReveal(StructuredSelection.EMPTY);
		});
	}

	@Test
	void buttonOpensBuildSettingsOfTheOnlyProject() throws Exception {
		project("only");

		// Collects the texts of the dialogs opened while delegate.run runs; one dialog is
		// expected, listing the build configurations of only.
		List<String> dialogs = UI.dialogs("Cancel", () -> delegate.run(button));

		assertEquals(1, dialogs.size(), dialogs.toString());
		assertTrue(dialogs.get(0).contains("Build configurations of only:"), dialogs.get(0));
	}

	@Test
	void buttonWarnsWithTwoProjectsAndNoSelection() throws Exception {
		project("first");
		project("second");

		// Two projects and no selection must yield exactly one dialog, the warning built from
		// ProjectBuildSettingMenuDelegate_2 and _3.
		List<String> dialogs = UI.dialogs(null, () -> delegate.run(button));

		assertEquals(1, dialogs.size(), dialogs.toString());
		assertTrue(dialogs.get(0).startsWith(Messages.ProjectBuildSettingMenuDelegate_2), dialogs.get(0));
		assertTrue(dialogs.get(0).contains(Messages.ProjectBuildSettingMenuDelegate_3), dialogs.get(0));
	}

	@Test
	void menuChecksAndTooltipNamesTheSelectedProject() throws Exception {
		project("alpha");
		IProject beta = project("beta");
		List<String> items = new ArrayList<String>();

		List<String> dialogs = UI.dialogs(null, () -> {
			// Marks beta as chosen. The menu then checks beta and the tooltip names it, even
			// though the explorer selection is empty.
			new ProjectBuildSettingAction(beta).run();
			delegate.selectionChanged(button, StructuredSelection.EMPTY);
			Menu menu = delegate.getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// Sends the Show event a menu gets before it opens, so its items are read as a user
			// would see them; the menu is disposed afterwards.
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getItems()) {
				items.add(item.getText() + (item.getSelection() ? " (checked)" : ""));
			}
			menu.dispose();
		});

		assertEquals(List.of(), dialogs);
		assertEquals(List.of("alpha", "beta (checked)"), items);
		assertEquals(NLS.bind(Messages.ProjectBuildSettingMenuDelegate_0, "beta"), button.getToolTipText());
	}

	/** A project with a .cproject naming one build configuration, once the Project Explorer shows it. */
	private static IProject project(String name) throws Exception {
		IProject project = TestFiles.project(name);
		String cproject = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ "<cconfiguration id=\"cfg.debug\"/></storageModule></cproject>\n";
		// The single cconfiguration cfg.debug gives the project one build configuration.
		project.getFile(".cproject").create(new ByteArrayInputStream(cproject.getBytes(StandardCharsets.UTF_8)), true, null);
		// Waits up to 5 s for the Project Explorer tree to hold an item for the new project.
		assertTrue(UI.waitFor(() -> ((CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer().testFindItem(project) != null, 5000));
		return project;
	}
}
