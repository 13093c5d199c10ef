/* Stand-in for the server's Bukkit API: whoever runs a command, the console or a player. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
