package com.elneto.indexing;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Object factory convenience class.
 *
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Instantiates a new ProcessDirectoryConfiguration.ExcludeDirectories.
	 *
	 * @return ProcessDirectoryConfiguration.ExcludeDirectories
	 */
	public ProcessDirectoryConfiguration.ExcludeDirectories createProcessDirectoryConfigurationExcludeDirectories() {
		// JAXB finds this package's types through this @XmlRegistry class and can call these
		// methods to create instances when unmarshalling.
		return new ProcessDirectoryConfiguration.ExcludeDirectories();
	}
	
	/**
	 * Instantiates a new ProcessDirectoryConfiguration.ShellCommands.
	 *
	 * @return ProcessDirectoryConfiguration.ShellCommands
	 */
	public ProcessDirectoryConfiguration.ShellCommands createProcessDirectoryConfigurationShellCommands() {
		return new ProcessDirectoryConfiguration.ShellCommands();
	}

	/**
	 * Instantiates a new ProcessDirectoryConfiguration.
	 *
	 * @return ProcessDirectoryConfiguration
	 */
	public ProcessDirectoryConfiguration createProcessDirectoryConfiguration() {
		// Returns a new, empty configuration on each call.
		return new ProcessDirectoryConfiguration();
	}

}
