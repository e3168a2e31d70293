package com.zenvotix;

import com.zenvotix.manager.BanManager;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final ZenvoTixPlugin plugin;
    private final BanManager banManager;

    public DeathListener(ZenvoTixPlugin plugin, BanManager banManager) {
        this.plugin = plugin;
        this.banManager = banManager;
    }

    /**
     * HIGHEST runs after lower-priority listeners, so the message captured here already includes
     * their changes.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deadPlayer = event.getEntity();
        Location deathLocation = deadPlayer.getLocation();

        // Check if player bypasses ban
        if (deadPlayer.hasPermission("zenvotix.bypass")) {
            // A bypassing player gets no sound, no ban and no message suppression, so the normal
            // broadcast still goes out.
            return;
        }

        // Get config values
        int deathMessageRadius = plugin.getConfig().getInt("death-message-radius", 100);
        int witherSoundRadius = plugin.getConfig().getInt("wither-sound-radius", 32);
        float soundVolume = (float) plugin.getConfig().getDouble("wither-sound-volume", 1.0);
        float soundPitch = (float) plugin.getConfig().getDouble("wither-sound-pitch", 1.0);
        boolean showDeathToDying = plugin.getConfig().getBoolean("show-death-message-to-dying-player", false);

        // Capture and suppress original death message
        Component originalDeathMessage = event.deathMessage();
        // Nulling the death message stops the server's own broadcast. It is read just above first,
        // so only the nearby players chosen below receive it.
        event.deathMessage(null);

        // Handle sounds and death messages for nearby players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Distance is only defined within the same world
            if (!player.getWorld().equals(deathLocation.getWorld())) {
                continue;
            }
            // Both radii are inclusive. The dying player is at distance 0, so they always hear the
            // sound when its radius is zero or more.
            double distance = player.getLocation().distance(deathLocation);

            // Play wither sound for players within wither radius
            if (distance <= witherSoundRadius) {
                player.playSound(deathLocation, Sound.ENTITY_WITHER_SPAWN, soundVolume, soundPitch);
            }

            // Send death message to players within death message radius
            if (distance <= deathMessageRadius) {
                // Send message unless it's the dying player and they're not allowed to see it
                if (player != deadPlayer || showDeathToDying) {
                    if (originalDeathMessage != null) {
                        player.sendMessage(originalDeathMessage);
                    }
                }
            }
        }

        // The ban is applied after every message is sent, even when there was no death message.
        banManager.applyDeathBan(deadPlayer);
    }
}
