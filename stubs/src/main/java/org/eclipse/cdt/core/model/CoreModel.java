/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IProject;

/** Entry to the C/C++ model; here only the project descriptions read from .cproject files. */
public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	private CoreModel() {
	}

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/**
	 * The description of the project, read from its .cproject file: one configuration for each
	 * cconfiguration element. Null when the project is null or closed, has no .cproject, or the
	 * file cannot be read as XML. Each call reads the file anew.
	 */
	public ICProjectDescription getProjectDescription(IProject project) {
		return CProjectDescription.read(project);
	}
}
