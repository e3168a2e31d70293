// Stand-in for Paper's API: org.bukkit.event.entity.PlayerDeathEvent.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player died; the server sends the death message to everyone unless it is null.
 */
public class PlayerDeathEvent extends Event {

    private final Player player;
    private Component    deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        this.player       = player;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() {
        return player;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }
}
