// Stand-in for Paper's API: org.bukkit.Server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

/**
 * The server a plugin runs in.
 */
public interface Server {

    PluginManager getPluginManager();
}
