/* Stand-in for the server's Bukkit API: hands plug-ins' tasks to the server's main thread. */
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {
    /** Runs the task on the server's main thread, after what is queued there. */
    void runTask(JavaPlugin plugin, Runnable task);
}
