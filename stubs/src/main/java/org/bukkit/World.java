// Stand-in for Paper's API: org.bukkit.World.
package org.bukkit;

/**
 * A world; the plugin only compares worlds.
 */
public interface World {
}
