// Stand-in for Paper's API: org.bukkit.configuration.InvalidConfigurationException.
package org.bukkit.configuration;

/**
 * A configuration file that is not valid YAML.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
