/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.core.settings.model;

/** One build configuration of a C/C++ project: a cconfiguration element of its .cproject. */
public interface ICConfigurationDescription {

	/** The id attribute of the cconfiguration element. */
	String getId();

	/** The configuration's name, e.g. "Debug"; the id where the .cproject names none. */
	String getName();
}
