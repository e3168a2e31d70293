// Stand-in for Paper's API: org.bukkit.event.player.AsyncPlayerPreLoginEvent.
package org.bukkit.event.player;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.event.Event;

/**
 * A player asks to join; the player joins unless a handler disallows it.
 */
public class AsyncPlayerPreLoginEvent extends Event {

    private final String name;
    private final UUID   uniqueId;
    private Result       result = Result.ALLOWED;
    private Component    kickMessage;

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name     = name;
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public void disallow(Result result, Component message) {
        this.result      = result;
        this.kickMessage = message;
    }

    public Result getLoginResult() {
        return result;
    }

    public Component kickMessage() {
        return kickMessage;
    }

    /** Whether the player may join. */
    public enum Result {
        ALLOWED, KICK_BANNED
    }
}
