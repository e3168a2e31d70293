/*
 * Loads configuration and player records on enable, builds one BanManager from them, and passes
 * those same shared instances to the death and login listeners and the /zenvotix executor. On
 * disable it saves player records synchronously.
 */
package com.zenvotix;

import com.zenvotix.command.ZenvoTixCommand;
import com.zenvotix.config.ConfigManager;
import com.zenvotix.data.PlayerDataManager;
import com.zenvotix.listener.PlayerLoginListener;
import com.zenvotix.manager.BanManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenvoTixPlugin extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ZenvoTixPlugin instance;
    private PlayerDataManager dataManager;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Load config and player records
        ConfigManager configManager = new ConfigManager(this);
        configManager.load();
        // Records must be loaded before BanManager and the listeners are built, since they all
        // receive this instance.
        dataManager = new PlayerDataManager(this);
        dataManager.load();
        BanManager banManager = new BanManager(this, configManager, dataManager);

        // Register event listeners and the /zenvotix executor
        getServer().getPluginManager().registerEvents(new DeathListener(this, banManager), this);
        getServer().getPluginManager().registerEvents(new PlayerLoginListener(banManager, dataManager, configManager), this);
        getCommand("zenvotix").setExecutor(new ZenvoTixCommand(configManager, banManager, dataManager));

        // Plugin startup logic
        getLogger().info("ZenvoTix plugin enabled!");
        // getInt falls back to 100 and 32 blocks when these keys are missing.
        getLogger().info("Death message radius: " + getConfig().getInt("death-message-radius", 100) + " blocks");
        getLogger().info("Wither sound radius: " + getConfig().getInt("wither-sound-radius", 32) + " blocks");
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        dataManager.saveSync();
        getLogger().info("ZenvoTix plugin disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("deathbaninfo")) {
            sender.sendMessage(ChatColor.GOLD + "ZenvoTix Plugin");
            sender.sendMessage(ChatColor.YELLOW + "Created by " + ChatColor.AQUA + "sampleauthor" + ChatColor.YELLOW + " on discord");
            return true;
        }

        if (command.getName().equalsIgnoreCase("zenvotix")) {
            // A missing first argument, or any other word, falls through to the usage message;
            // every branch returns true, so Bukkit adds no usage text of its own.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("zenvotix.admin")) {
                    // Re-reads the plugin's config file from disk.
                    reloadConfig();
                    sender.sendMessage(ChatColor.GREEN + "ZenvoTix configuration reloaded!");
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do this!");
                    return true;
                }
            }

            sender.sendMessage(ChatColor.YELLOW + "Usage: /zenvotix reload");
            return true;
        }

        // False tells Bukkit the command was not handled, so it shows the registered usage.
        return false;
    }

    public static ZenvoTixPlugin getInstance() {
        return instance;
    }

    /**
     * Turns '&' colour codes into Minecraft formatting, e.g. "&cHi" shows "Hi" in red.
     */
    public String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
