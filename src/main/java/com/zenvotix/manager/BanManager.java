package com.zenvotix.manager;

import com.zenvotix.ZenvoTixPlugin;
import com.zenvotix.config.ConfigManager;
import com.zenvotix.data.PlayerDataManager;
import com.zenvotix.data.PlayerRecord;
import com.zenvotix.util.MessageUtil;
import com.zenvotix.util.TimeUtil;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Central logic for death-ban mechanics:
 *
 * <ul>
 *   <li>Calculating ban duration (death-based scaling).</li>
 *   <li>Applying the ban to a player's record.</li>
 *   <li>Checking whether a player is currently banned.</li>
 *   <li>Removing bans and resetting deaths (admin commands).</li>
 * </ul>
 *
 * Death-count mapping (death #n → total ban duration):
 * <pre>
 *   Death N → min(starting + (N-1)*increase, maximum)
 * </pre>
 */
public final class BanManager {

    private final ZenvoTixPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerDataManager dataManager;

    public BanManager(ZenvoTixPlugin plugin,
                      ConfigManager configManager,
                      PlayerDataManager dataManager) {
        this.plugin        = plugin;
        this.configManager = configManager;
        this.dataManager   = dataManager;
    }

    // ── Core calculations ────────────────────────────────────────────────────

    /**
     * Returns the ban duration in milliseconds for a given total death count.
     *
     * @param deathCount total deaths (0 or less yields no ban)
     */
    public long calculateBanDuration(int deathCount) {
        // Zero or negative counts give no ban time, which getRemainingMillis reports as not
        // banned.
        if (deathCount <= 0) return 0L;
        long starting  = configManager.getStartingBanMillis();
        long increase  = configManager.getIncreasePerDeathMillis();
        long maximum   = configManager.getMaximumBanMillis();

        // (deathCount - 1) is promoted to long because increase is long. Example: starting 5m,
        // increase 5m, maximum 1h. Death 3 gives 5 + 2*5 = 15m, and death 20 gives 100m, capped to
        // 60m.
        long duration = starting + (deathCount - 1) * increase;
        return Math.min(duration, maximum);
    }

    // ── Ban querying ─────────────────────────────────────────────────────────

    /** Returns {@code true} if the player's ban is still active. */
    public boolean isBanned(UUID uuid) {
        // An expired ban is never cleared. Its bannedUntil just falls into the past, and this
        // becomes false.
        return getRemainingMillis(uuid) > 0L;
    }

    /**
     * Returns how many milliseconds of ban time remain, or 0 if not banned.
     */
    public long getRemainingMillis(UUID uuid) {
        long bannedUntil = dataManager.getRecord(uuid).getBannedUntil();
        // The clamp keeps the result at 0 for past or zeroed end-times, such as after unban.
        return Math.max(0L, bannedUntil - System.currentTimeMillis());
    }

    // ── Applying a death ban ─────────────────────────────────────────────────

    /**
     * Called when a player dies.
     * <ol>
     *   <li>Increments their death counter.</li>
     *   <li>Calculates and stores the new ban end-time.</li>
     *   <li>Broadcasts the server-wide message if enabled.</li>
     *   <li>Kicks the player next tick.</li>
     * </ol>
     *
     * @param player the player who died
     */
    public void applyDeathBan(Player player) {
        UUID uuid = player.getUniqueId();
        // The returned count already includes this death, so the first death maps to the starting
        // duration.
        int deaths = dataManager.incrementDeaths(uuid, player.getName());
        long duration = calculateBanDuration(deaths);
        // The end-time counts from now. Any time left on an earlier ban is replaced, not added to.
        long bannedUntil = System.currentTimeMillis() + duration;

        dataManager.setBannedUntil(uuid, bannedUntil);
        dataManager.saveAsync();

        String timeStr = TimeUtil.format(duration);

        // Build death message and send to player
        String deathMsg = MessageUtil.placeholders(configManager.getDeathMessage(), "%time%", timeStr);
        // This is built here so the deferred kick task can capture it.
        Component kickComponent = MessageUtil.color(deathMsg);
        MessageUtil.send(player, deathMsg);

        // Broadcast to all online players
        if (configManager.isBroadcastEnabled()) {
            String broadcast = MessageUtil.placeholders(configManager.getBroadcastMessage(),
                    "%player%", player.getName(),
                    "%time%",   timeStr);
            Component broadcastComp = MessageUtil.color(broadcast);
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.sendMessage(broadcastComp);
            }
            // The console receives the same broadcast as the players.
            Bukkit.getConsoleSender().sendMessage(broadcastComp);
        }

        // Kick on next tick
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The player may have disconnected before this task ran on the next tick.
            if (player.isOnline()) {
                player.kick(kickComponent);
            }
        });
    }

    // ── Admin operations ─────────────────────────────────────────────────────

    /** Unbans a player without resetting their death count (admin override). */
    public void unban(UUID uuid) {
        // An end-time of 0 is always in the past. The death count is kept, so the next ban keeps
        // scaling from it.
        dataManager.setBannedUntil(uuid, 0L);
        dataManager.saveAsync();
    }

    /**
     * Unbans a player AND resets their death count to zero (full pardon).
     */
    public void resetPlayer(UUID uuid) {
        // After this reset, the next death counts as death 1 again.
        dataManager.resetPlayer(uuid);
        dataManager.saveAsync();
    }

    /** Returns the player's record for display purposes. */
    public PlayerRecord getRecord(UUID uuid) {
        return dataManager.getRecord(uuid);
    }
}
