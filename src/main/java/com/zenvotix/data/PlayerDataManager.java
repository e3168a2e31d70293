package com.zenvotix.data;

import com.zenvotix.ZenvoTixPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Owns the in-memory cache of {@link PlayerRecord}s and persists
 * them to {@code players.yml}.
 */
public final class PlayerDataManager {

    private static final DateTimeFormatter BAN_TIME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Sentinel used in players.yml when no ban is active. */
    private static final String NOT_BANNED_VALUE = "none";

    private final ZenvoTixPlugin plugin;
    private final File file;
    private final Map<UUID, PlayerRecord> records = new ConcurrentHashMap<>();
    private final Map<String, UUID> nameToUuid = new ConcurrentHashMap<>();
    private final Object writeLock = new Object();

    public PlayerDataManager(ZenvoTixPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
    }

    /**
     * Loads all existing records from {@code players.yml} into memory,
     * creating the file if it does not exist yet.
     */
    public void load() {
        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not create players.yml", e);
            }
            // A new file holds no records, so there is nothing to parse.
            return;
        }

        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().log(Level.SEVERE,
                    "players.yml appears to be corrupted. It will be backed up and a fresh file will be used.", e);
            // The cache stays empty here, so the next save overwrites players.yml; only the backup
            // keeps the old contents.
            backupCorruptedFile();
            return;
        }

        ConfigurationSection playersSection = yaml.getConfigurationSection("players");
        if (playersSection == null) {
            return;
        }

        int loaded = 0;
        for (String key : playersSection.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Skipping invalid UUID key in players.yml: " + key);
                continue;
            }
            ConfigurationSection entry = playersSection.getConfigurationSection(key);
            if (entry == null) {
                continue;
            }
            int deaths = entry.getInt("deaths", 0);
            // A missing key falls back to "none", which parses to 0 (not banned).
            long bannedUntil = parseBannedUntil(entry.getString("banned-until", NOT_BANNED_VALUE));
            String name = entry.getString("name", null);
            PlayerRecord record = new PlayerRecord(uuid, name, deaths, bannedUntil);
            records.put(uuid, record);
            if (name != null) {
                // Keys are lowercased with Locale.ROOT so lookups do not depend on the server
                // locale; if two UUIDs share a name, the last one loaded wins.
                nameToUuid.put(name.toLowerCase(Locale.ROOT), uuid);
            }
            loaded++;
        }
        plugin.getLogger().info("Loaded " + loaded + " player record(s) from players.yml.");
    }

    private long parseBannedUntil(String raw) {
        if (raw == null || raw.isBlank() || raw.equalsIgnoreCase(NOT_BANNED_VALUE)) {
            return 0L;
        }
        // Accept raw epoch-millis values as well as formatted dates.
        if (raw.chars().allMatch(Character::isDigit)) {
            try {
                return Long.parseLong(raw);
            } catch (NumberFormatException ignored) {
                // fall through to date parsing
            }
        }
        try {
            LocalDateTime dateTime = LocalDateTime.parse(raw, BAN_TIME_FORMAT);
            // Stored times are local wall-clock without a zone, so changing the server's default
            // zone shifts every saved ban end.
            return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException ex) {
            plugin.getLogger().warning("Could not parse banned-until value '" + raw
                    + "' - treating as not banned.");
            return 0L;
        }
    }

    private String formatBannedUntil(long bannedUntilMillis) {
        // Zero or negative values mean "not banned" and round-trip through "none" back to 0.
        if (bannedUntilMillis <= 0L) {
            return NOT_BANNED_VALUE;
        }
        // The format has whole-second precision, so a save then load truncates milliseconds, e.g.
        // 90500 ms becomes 90000 ms.
        return BAN_TIME_FORMAT.format(Instant.ofEpochMilli(bannedUntilMillis)
                .atZone(ZoneId.systemDefault()));
    }

    private void backupCorruptedFile() {
        try {
            // The millisecond suffix keeps each backup name distinct across repeated failures.
            File backup = new File(file.getParentFile(), "players.yml.corrupted-" + System.currentTimeMillis());
            Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            plugin.getLogger().warning("Corrupted players.yml backed up to " + backup.getName());
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to back up corrupted players.yml", e);
        }
    }

    /**
     * Returns the record for the given UUID, or a default
     * (zero-death, not-banned) record that is not stored if none exists.
     */
    public PlayerRecord getRecord(UUID uuid) {
        PlayerRecord record = records.get(uuid);
        // The default record is never stored, so changing it does not affect the cache or the
        // saved file.
        return record != null ? record : new PlayerRecord(uuid, null, 0, 0L);
    }

    /**
     * Updates the cached player name for a UUID (used for name lookups
     * in commands like {@code /zenvotix info <player>}).
     */
    public void registerName(UUID uuid, String name) {
        if (name == null) return;
        // Registering a name also creates and stores an empty record, so the name is written on
        // the next save.
        PlayerRecord record = records.computeIfAbsent(uuid, id -> new PlayerRecord(id, name, 0, 0L));
        record.setName(name);
        nameToUuid.put(name.toLowerCase(Locale.ROOT), uuid);
    }

    /**
     * Increments a player's death count and returns the new total.
     * Call {@link #saveAsync()} to persist.
     */
    public int incrementDeaths(UUID uuid, String name) {
        PlayerRecord record = records.computeIfAbsent(uuid, id -> new PlayerRecord(id, name, 0, 0L));
        if (name != null) {
            record.setName(name);
            nameToUuid.put(name.toLowerCase(Locale.ROOT), uuid);
        }
        int newTotal = record.getDeaths() + 1;
        record.setDeaths(newTotal);
        return newTotal;
    }

    /** Sets a player's death count to an exact value. */
    public void setDeaths(UUID uuid, int deaths) {
        PlayerRecord record = records.computeIfAbsent(uuid, id -> new PlayerRecord(id, null, 0, 0L));
        // Negative counts are clamped to 0.
        record.setDeaths(Math.max(0, deaths));
    }

    /** Sets the absolute epoch-millis timestamp until which the player is banned. */
    public void setBannedUntil(UUID uuid, long timestamp) {
        PlayerRecord record = records.computeIfAbsent(uuid, id -> new PlayerRecord(id, null, 0, 0L));
        record.setBannedUntil(timestamp);
    }

    /** Clears both the death count and any active ban for a player. */
    public void resetPlayer(UUID uuid) {
        PlayerRecord record = records.computeIfAbsent(uuid, id -> new PlayerRecord(id, null, 0, 0L));
        record.setDeaths(0);
        record.setBannedUntil(0L);
    }

    /**
     * Looks up a UUID by an online player's exact name, falling back to a
     * previously registered name (case-insensitive).
     */
    public UUID resolveUuid(String name) {
        // An online player is matched by exact name first; otherwise the registered names are
        // checked case-insensitively.
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online.getUniqueId();
        }
        return nameToUuid.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Asynchronously writes a snapshot of the in-memory cache to
     * {@code players.yml}.
     */
    public void saveAsync() {
        // Copies only the map; the records themselves are shared, so the background write reads
        // each record's fields at the moment it runs, not at this call.
        Map<UUID, PlayerRecord> snapshot = new HashMap<>(records);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> writeToDisk(snapshot));
    }

    /**
     * Synchronously persists the in-memory cache.
     */
    public void saveSync() {
        // Runs on the caller's thread and returns only after the file write has finished or
        // failed.
        writeToDisk(new HashMap<>(records));
    }

    private void writeToDisk(Map<UUID, PlayerRecord> snapshot) {
        // Serializes overlapping async and sync saves so two writers never build and save
        // players.yml at the same time.
        synchronized (writeLock) {
            YamlConfiguration out = new YamlConfiguration();
            for (Map.Entry<UUID, PlayerRecord> entry : snapshot.entrySet()) {
                PlayerRecord record = entry.getValue();
                String path = "players." + entry.getKey();
                out.set(path + ".deaths", record.getDeaths());
                out.set(path + ".banned-until", formatBannedUntil(record.getBannedUntil()));
                // A null name removes the key, and load then reads it back as null.
                out.set(path + ".name", record.getName());
            }
            try {
                out.save(file);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save players.yml", e);
            }
        }
    }
}
