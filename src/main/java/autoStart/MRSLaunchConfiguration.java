package autoStart;

import org.eclipse.core.resources.IContainer;
import org.eclipse.debug.internal.core.LaunchConfiguration;

/**
 * Adds no behaviour of its own; name and container go straight to the base class.
 */
public class MRSLaunchConfiguration extends LaunchConfiguration {

	/**
	 * Constructs a launch configuration.
	 *
	 * @param name the name of the launch configuration
	 * @param container the container (directory or project) the configuration is contained in
	 */
	public MRSLaunchConfiguration(String name, IContainer container) {
		super(name, container);
	}



}
