/* Stand-in for the server's Bukkit API: a class whose @EventHandler methods a plug-in registers. */
package org.bukkit.event;

public interface Listener {
}
