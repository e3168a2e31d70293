// Stand-in for Paper's API: org.bukkit.command.CommandSender.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * A player or the console: whoever can be messaged and run commands.
 */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
