// Stand-in for Paper's API: org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

/**
 * A loaded plugin.
 */
public interface Plugin {
}
