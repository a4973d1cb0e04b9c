/* Stand-in for the CDT managed build settings property page: only what the mcuide plug-in relies on. */
package standin.pages;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PropertyPage;

/** Shows the build configurations of a C/C++ project, as its .cproject names them, the active one marked. */
public class BuildSettingsPage extends PropertyPage {

	@Override
	protected Control createContents(Composite parent) {
		// This stub only lists configuration names, read-only, with no Defaults or Apply buttons,
		// unlike the CDT page, which edits build settings per configuration.
		noDefaultAndApplyButton();
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		IProject project = Adapters.adapt(getElement(), IProject.class);
		ICProjectDescription description = project == null ? null : CoreModel.getDefault().getProjectDescription(project);
		Label label = new Label(composite, SWT.WRAP);
		if (description == null) {
			label.setText("This project has no C/C++ build configurations.");
			return composite;
		}
		label.setText("Build configurations of " + project.getName() + ":");
		List list = new List(composite, SWT.BORDER | SWT.SINGLE);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (ICConfigurationDescription configuration : description.getConfigurations()) {
			list.add(configuration.getName() + (configuration == description.getActiveConfiguration() ? " (active)" : ""));
		}
		return composite;
	}
}
