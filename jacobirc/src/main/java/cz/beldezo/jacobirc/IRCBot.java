/*
 * Turns each line said in the IRC channel into a reply or an in-game broadcast. The lines !cmd,
 * !players, !version and !help are answered; other text is broadcast when SendAllMessages is on or
 * when the line is addressed to the bot. Settings, the bot itself and the admin list all come from
 * JIRCMain's static fields, which are filled from the config before the bot is built. Work that
 * needs the server's main thread is handed over through the scheduler.
 */
package cz.beldezo.jacobirc;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jibble.pircbot.PircBot;

public class IRCBot extends PircBot {
    /**
     * PircBot uses this nick when it connects, so it has to be set before JIRCMain connects.
     */
    public IRCBot(String nick) {
        this.setName(nick);
    }

    @Override
    public void onMessage(String channel, String sender, String login, String hostname, String message) {
        String[] parts = message.split(" ");
        if(parts[0].equalsIgnoreCase("!cmd")) {
            // Only a full nick!login@host mask listed in IrcAdmins passes; a bare nick never
            // matches.
            if (JIRCMain.admins.contains(sender + "!" + login + "@" + hostname)) {
                // Dropping "!cmd " turns "!cmd say hi" into "say hi" for the console. The reply
                // below goes out without waiting, because executeCommand only schedules the
                // command.
                JIRCMain.executeCommand(message.replace("!cmd ", ""));
                JIRCMain.bot.sendMessage(JIRCMain.channel, "Command sent!");
            } else {
                JIRCMain.bot.sendMessage(JIRCMain.channel,JIRCMain.adminError);
            }
        } else {
            if(parts[0].equalsIgnoreCase("!players")) {
                // PircBot calls onMessage on its own thread, so the player list is read and
                // answered from the server's main thread.
                Bukkit.getScheduler().runTask(JavaPlugin.getPlugin(JIRCMain.class), () -> {
                    Collection<? extends Player> plist = Bukkit.getOnlinePlayers();
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"List of online players:");
                    for (Player p : plist) {
                        JIRCMain.bot.sendMessage(JIRCMain.channel,p.getDisplayName());
                    }
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                });
            } else {
                if (parts[0].equalsIgnoreCase("!version")) {
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"Running JacobIRC version " + JIRCMain.version + "!");
                    JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                } else {
                    if (parts[0].equalsIgnoreCase("!help")) {
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"List of available commands:");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"players - Lists all online players");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"cmd [command] - Send a command to the MC server (you have to be admin to do this!)");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"version - Display the version of JacobIRC running on this server");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"help - Display this help");
                        JIRCMain.bot.sendMessage(JIRCMain.channel,"--------------------------------");
                    } else {
                        if (JIRCMain.sendAll) {
                            // %s takes the sender and %m takes the text without its "BotName: "
                            // prefix. Each & then becomes §, so "hi &aall" shows as "hi §aall"
                            // with a colour code.
                            String msg = JIRCMain.messageFormat.replace("%s", sender).replace("%m", message.replace(JIRCMain.botName + ": ", ""));
                            Bukkit.broadcastMessage(msg.replaceAll("[&]", "§"));
                        } else {
                            // Otherwise a line is relayed only when its first word is exactly the
                            // bot's nick plus a colon, case included, as in "BotName: hi".
                            if (parts[0].equals(JIRCMain.botName + ":")) {
                                String msg = JIRCMain.messageFormat.replace("%s", sender).replace("%m", message.replace(JIRCMain.botName + ": ", ""));
                                Bukkit.broadcastMessage(msg.replaceAll("[&]", "§"));
                            }
                        }
                    }
                }
            }
        }
    }
}
