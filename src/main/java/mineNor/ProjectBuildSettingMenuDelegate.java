/*
 * Toolbar pulldown for project build settings. Pressing the button opens the property page with
 * the id set in run for the selected project. With no selection, it falls back to the workspace's
 * only project. Each time the drop-down is shown, its items are rebuilt with one
 * ProjectBuildSettingAction per workspace project, and the selected project is checked.
 * selectionChanged keeps the button's tooltip naming the selected project.
 */
package mineNor;

import autoStart.MRSUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class ProjectBuildSettingMenuDelegate implements IWorkbenchWindowPulldownDelegate2 {
	/**
	 * Holds the first action passed to selectionChanged; later actions do not replace it.
	 */
	private IAction actionMenuCache;
	/**
	 * Overwritten with the workspace projects each time the menu is filled.
	 */
	private IProject[] projects;

	public Menu getMenu(Menu parent) {
		Menu menu = new Menu(parent);
		addMenuListener(menu);
		return menu;
	}

	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);
		addMenuListener(menu);
		return menu;
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = activeWindow.getShell();
		IProject activeProj = MRSUtils.getSelectedProject();
		if (activeProj == null) {
			IProject[] tempProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			// With no selection, the fallback applies only when exactly one project exists. With
			// zero or several projects, for example three, the user is warned and no dialog opens.
			if (tempProjects.length != 1) {
				MessageDialog.openWarning(activeWindow.getShell(), Messages.ProjectBuildSettingMenuDelegate_2,
						Messages.ProjectBuildSettingMenuDelegate_3);
				return;
			}
			activeProj = tempProjects[0];
		}
		String idPage = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings"; //$NON-NLS-1$

		PropertyDialog propertyDialog = PropertyDialog.createDialogOn(shell, idPage, activeProj);
		// Nothing opens when createDialogOn returns null.
		if (propertyDialog != null) {
			propertyDialog.open();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (actionMenuCache == null) {
			actionMenuCache = action;
		}
		updateBuildConfigMenuToolTip(action);
	}

	private void addMenuListener(Menu menu) {
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				// The menu is rebuilt on every show, so projects added or removed since the last
				// opening are reflected.
				fillMenu((Menu) e.widget);
			}
		});
	}

	private void fillMenu(Menu menu) {
		projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (menu == null) {
			return;
		}
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = activeWindow.getShell();
		IProject activeProj = MRSUtils.getSelectedProject();
		// The warning appears each time the menu opens with no selected project. Filling still
		// continues, and no item ends up checked because equals against null is false.
		if (projects == null || activeProj == null) {
			MessageDialog.openWarning(shell, Messages.ProjectBuildSettingMenuDelegate_2,
					Messages.ProjectBuildSettingMenuDelegate_3);

		}

		// Old items are disposed first so that repeated openings do not stack duplicate entries.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		for (IProject prj : projects) {
			IAction action = new ProjectBuildSettingAction(prj);
			action.setChecked(prj.equals(activeProj));
			ActionContributionItem actionItem = new ActionContributionItem(action);
			// An index of -1 appends each item, so the items follow the order returned by
			// getProjects.
			actionItem.fill(menu, -1);
		}
	}

	/**
	 * Sets the tooltip to show the name of the selected project.
	 */
	public void updateBuildConfigMenuToolTip(IAction action) {
		IProject prj = MRSUtils.getSelectedProject();
		// With no selected project, the tooltip keeps its previous text.
		if (prj == null) {
			return;
		}
		// The project name is inserted into message 0 and the result trimmed. If that leaves an
		// empty string, message 1 is used instead.
		String tipString = NLS.bind(Messages.ProjectBuildSettingMenuDelegate_0, prj.getName()).trim();
		if (tipString.length() == 0) {
			tipString = Messages.ProjectBuildSettingMenuDelegate_1;
		}

		action.setToolTipText(tipString);

	}

}
