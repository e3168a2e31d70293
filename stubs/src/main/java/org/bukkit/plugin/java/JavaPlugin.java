// Stand-in for Paper's API: org.bukkit.plugin.java.JavaPlugin, the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A plugin's main class: its server, data folder, logger, commands and config.yml.
 */
public abstract class JavaPlugin implements Plugin, CommandExecutor {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server            server;
    private File              dataFolder;
    private Logger            logger;
    private FileConfiguration config;

    /** Called by the stand-in server before {@link #onEnable()}. */
    public final void init(Server server, File dataFolder, Logger logger, Collection<String> commandNames) {
        this.server     = server;
        this.dataFolder = dataFolder;
        this.logger     = logger;
        for (String name : commandNames) {
            commands.put(name, new PluginCommand(name, this));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    // ── config.yml ───────────────────────────────────────────────────────────

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Copies the bundled config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config.yml", ex);
        }
    }

    public void reloadConfig() {
        // Unlike Paper, no defaults from the bundled config.yml are attached, so a key absent from
        // the data folder's file yields the caller's fallback value.
        config = new YamlConfiguration();
        try {
            config.load(new File(dataFolder, "config.yml"));
        } catch (IOException | InvalidConfigurationException ex) {
            // A missing config.yml is logged as severe here, whereas Paper skips a missing file
            // silently.
            logger.log(Level.SEVERE, "Could not load config.yml", ex);
        }
    }

    // ── Host ─────────────────────────────────────────────────────────────────

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
