// Stand-in for Paper's API: org.bukkit.Bukkit, the static door to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Static access to the stand-in server that runs the plugin.
 */
public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {}

    /** Set by the stand-in server before it enables the plugin. */
    public static void setServer(StandInServer running) {
        // Overwrites freely; Bukkit's setServer throws once a server is set.
        server = running;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }
}
