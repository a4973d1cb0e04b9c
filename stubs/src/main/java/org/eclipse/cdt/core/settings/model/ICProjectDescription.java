/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.core.settings.model;

/** The C/C++ settings of a project: the configurations its .cproject names. */
public interface ICProjectDescription {

	/** The configurations in the order of the .cproject; never null. */
	ICConfigurationDescription[] getConfigurations();

	/** The active configuration: the one the .cproject marks active, else the first; null when there are none. */
	ICConfigurationDescription getActiveConfiguration();

	/**
	 * Makes the configuration, one of getConfigurations(), the active one and records that in the
	 * project's .cproject: active="true" on its cconfiguration element, and on no other. The file
	 * is written only when the active configuration changes; a failure to write it is logged.
	 */
	void setActiveConfiguration(ICConfigurationDescription configuration);
}
