// Stand-in for Paper's API: org.bukkit.Sound.
package org.bukkit;

/**
 * The sounds the plugin plays.
 */
public enum Sound {
    ENTITY_WITHER_SPAWN
}
