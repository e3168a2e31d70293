// Stand-in for Paper's API: org.bukkit.configuration.file.FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

/**
 * A configuration read from and written to a file.
 */
public abstract class FileConfiguration implements ConfigurationSection {

    public abstract void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException;

    public abstract void save(File file) throws IOException;
}
