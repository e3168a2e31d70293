// Stand-in for Paper's API: org.bukkit.entity.Player.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * A player on the server.
 */
public interface Player extends CommandSender {

    UUID getUniqueId();

    String getName();

    Location getLocation();

    World getWorld();

    boolean isOnline();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void kick(Component message);
}
