// Stand-in for Paper's API: org.bukkit.event.EventPriority.
package org.bukkit.event;

/**
 * The order in which handlers are called, first to last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
