/*
 * Menu action for one project, labelled with that project's name. Running it finds the Project
 * Explorer view in the active page, adapts the view to its navigator content service, and selects
 * the project in that service's viewer. If the view is not open, nothing happens. If no content
 * service can be adapted, a message is logged.
 */
package mineNor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorPlugin;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

/**
 * Menu item that selects its project in the Project Explorer.
 *
 */
public class ProjectBuildSettingAction extends Action {

	private IProject project = null;

	public ProjectBuildSettingAction(IProject project) {
		// The label is taken from the project name, so the constructor needs a non-null project.
		super(project.getName());

		this.project = project;
	}

	public void run() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		if (project != null) {

			IWorkbenchPart explorer = activeWindow.getActivePage()
					.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
			if (explorer != null) {
				// Extract the CommonViewer.
				NavigatorContentService contentService = (NavigatorContentService) Adapters.adapt(
						explorer, INavigatorContentService.class);
				if (contentService != null) {
					CommonViewer viewer = (CommonViewer) contentService.getViewer();
					IProject[] projectArray = { project };
					// The tree path has a single segment holding only the project, so the
					// top-level project node is selected. The viewer is then refreshed.
					viewer.setSelection(new TreeSelection(new TreePath(projectArray)));
					viewer.refresh();
				} else {
					WorkbenchNavigatorPlugin
							.log("Could not acquire INavigatorContentService from part (\"" + explorer.getTitle()
									+ "\").", null);
				}
			}
		}
	}
}
