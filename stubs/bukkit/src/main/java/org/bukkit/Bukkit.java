/* Stand-in for the server's Bukkit API: the static door to the one running stand-in Server. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return (plugin, task) -> server.mainThread.execute(task);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players;
    }

    /** Sends the message to the console and to every online player. */
    public static void broadcastMessage(String message) {
        server.getConsoleSender().sendMessage(message);
        for (Player player : server.players) {
            player.sendMessage(message);
        }
    }
}
