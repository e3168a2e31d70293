// Stand-in for Paper's API: org.bukkit.scheduler.BukkitTask.
package org.bukkit.scheduler;

/**
 * A scheduled piece of work.
 */
public interface BukkitTask {
}
