package com.zenvotix;

import java.util.Date;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.BanList;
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

    public DeathListener(ZenvoTixPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player deadPlayer = event.getEntity();
        Location deathLocation = deadPlayer.getLocation();

        // Check if player bypasses ban
        if (deadPlayer.hasPermission("zenvotix.bypass")) {
            return;
        }

        // Get config values
        int deathMessageRadius = plugin.getConfig().getInt("death-message-radius", 100);
        int witherSoundRadius = plugin.getConfig().getInt("wither-sound-radius", 32);
        float soundVolume = (float) plugin.getConfig().getDouble("wither-sound-volume", 1.0);
        float soundPitch = (float) plugin.getConfig().getDouble("wither-sound-pitch", 1.0);
        boolean kickBeforeBan = plugin.getConfig().getBoolean("kick-before-ban", true);
        boolean showDeathToDying = plugin.getConfig().getBoolean("show-death-message-to-dying-player", false);

        // Capture and suppress original death message
        Component originalDeathMessage = event.deathMessage();
        event.deathMessage(null);

        // Handle sounds and death messages for nearby players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Distance is only defined within the same world
            if (!player.getWorld().equals(deathLocation.getWorld())) {
                continue;
            }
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

        // Get ban message
        String banMessage = plugin.colorize(plugin.getConfig().getString("ban-message", "&c&lYou died. You have been permanently banned."));
        String kickMessage = plugin.colorize(plugin.getConfig().getString("kick-message", "&c&lYou have died!"));

        // Create a component for the ban
        Component banComponent = Component.text("You died. You have been permanently banned.")
                .color(NamedTextColor.RED)
                .decorate(TextDecoration.BOLD);

        if (kickBeforeBan) {
            // Two-step process: kick first, then ban

            // Store the player's name before they're kicked
            final String playerName = deadPlayer.getName();

            // Kick the player with kick message
            deadPlayer.kick(Component.text(kickMessage));

            // Then ban them after a short delay
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                Bukkit.getBanList(BanList.Type.NAME).addBan(
                        playerName,
                        banMessage,
                        (Date) null,
                        "ZenvoTix"
                );
                plugin.getLogger().info("Player " + playerName + " has been permanently banned for dying.");
            }, 1L); // 1 tick delay
        } else {
            // Ban and kick simultaneously
            Bukkit.getBanList(BanList.Type.NAME).addBan(
                    deadPlayer.getName(),
                    banMessage,
                    (Date) null,
                    "ZenvoTix"
            );

            deadPlayer.kick(banComponent);

            plugin.getLogger().info("Player " + deadPlayer.getName() + " has been permanently banned for dying.");
        }
    }
}
