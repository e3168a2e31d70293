/*
 * Reads config.yml through the plugin's Bukkit configuration and keeps each setting as a typed
 * field that the getters return unchanged until the next load. Time strings become milliseconds
 * through TimeUtil.parse. A malformed time falls back to its built-in default with a logged
 * warning, and an empty join message list falls back to a two-line default. load must run before
 * the getters are used, or they return zero, false or null.
 */
package com.zenvotix.config;

import com.zenvotix.util.TimeUtil;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads and exposes the plugin's configuration values in a typed,
 * cached form.
 */
public final class ConfigManager {

    private final JavaPlugin plugin;

    /**
     * Durations are in milliseconds, taken from TimeUtil.parse.
     */
    private long startingBanMillis;
    private long increasePerDeathMillis;
    private long maximumBanMillis;
    private String deathMessage;
    private List<String> joinBanMessageLines;
    private boolean broadcastEnabled;
    private String broadcastMessage;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads (or reloads) every value from {@code config.yml},
     * applying built-in defaults for anything missing.
     */
    public void load() {
        // Rereads the file from disk so getConfig reflects edits made since the last load; the
        // reload subcommand depends on this.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        this.startingBanMillis = parseTimeOrDefault(config, "starting-ban", "5m");
        this.increasePerDeathMillis = parseTimeOrDefault(config, "increase-per-death", "5m");
        this.maximumBanMillis = parseTimeOrDefault(config, "maximum-ban", "7d");

        this.deathMessage = config.getString("death-message",
                "&cYou have been death banned for &e%time%&c.");
        List<String> lines = config.getStringList("join-ban-message");
        // A missing or empty key yields an empty list, which gets the two-line default instead.
        // That default from List.of cannot be modified.
        this.joinBanMessageLines = lines.isEmpty()
                ? List.of("&cYou are currently death banned.", "&7Remaining: &e%remaining%")
                : lines;

        // Broadcasting is on unless the key is explicitly set false.
        this.broadcastEnabled = config.getBoolean("broadcast-zenvotix", true);
        this.broadcastMessage = config.getString("broadcast-message",
                "&c%player% has been death banned for &e%time%&c.");
    }

    /**
     * A missing key yields the fallback string. A value TimeUtil rejects is logged and replaced by
     * the parsed fallback, so the fallback itself must parse, or load fails.
     */
    private long parseTimeOrDefault(FileConfiguration config, String path, String fallback) {
        String raw = config.getString(path, fallback);
        try {
            return TimeUtil.parse(raw);
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid time value for '" + path + "': '" + raw
                    + "' - falling back to '" + fallback + "'.");
            return TimeUtil.parse(fallback);
        }
    }

    public long getStartingBanMillis() {
        return startingBanMillis;
    }

    public long getIncreasePerDeathMillis() {
        return increasePerDeathMillis;
    }

    public long getMaximumBanMillis() {
        return maximumBanMillis;
    }

    public String getDeathMessage() {
        return deathMessage;
    }

    public List<String> getJoinBanMessageLines() {
        return joinBanMessageLines;
    }

    public boolean isBroadcastEnabled() {
        return broadcastEnabled;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }
}
