/*
 * Runs the plug-in's life cycle and its in-game commands. onEnable writes any missing config
 * defaults, copies the config into static fields, builds an IRCBot and connects it, and only then
 * registers JIRCEventHandler as a listener. IRCBot reads those static fields, so saveVars must run
 * before the bot exists and again on every enable. A failed connection disables the plug-in, and
 * onDisable quits IRC if connected. /jirc shows the version or reloads the plug-in, and /ircmd
 * sends a raw IRC line.
 */
package cz.beldezo.jacobirc;

import java.util.List;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class JIRCMain extends JavaPlugin {
    public static final String version = "2.2.0";
    private static final boolean _debug = false;
    protected static IRCBot bot;
    public static Logger log = Logger.getLogger("minecraft");
    public static String botName;
    public static String ircServer;
    public static int ircPort;
    public static String channel;
    public static String messageFormat;
    public static String chatFormat;
    public static String adminError;
    public static String connectMsg;
    public static String disconnectMsg;
    public static String servicePassword;
    public static boolean sendAll;
    public static List<String> admins;

    @Override
    public void onEnable() {
        // With copyDefaults on, saveConfig writes every default key the file lacks, so config.yml
        // ends up with all keys while the user's values are kept.
        this.getConfig().options().copyDefaults(true);
        saveConfig();
        saveVars();
        // The bot is built after saveVars because it takes botName; each reload builds a new one.
        bot = new IRCBot(botName);
        log.info("[JacobIRC] Enabling plugin version " + version + "!");
        try {
            connectToIrc();
        } catch (Exception e) {
            log.severe(e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            log.info("[JacobIRC] Disabling plugin version " + version + "!");
            return;
        }
        getServer().getPluginManager().registerEvents(new JIRCEventHandler(), this);
        log.info("[JacobIRC] Plugin enabled!");
    }

    @Override
    public void onDisable() {
        // This is false while bot is still null, that is, when no enable has built one yet.
        if (bot instanceof IRCBot) {
            if (bot.isConnected()) {
                bot.quitServer("Bye!");
                // dispose ends PircBot's threads once the QUIT line has gone out.
                bot.dispose();
            }
        }
        log.info("[JacobIRC] Disabling plugin version " + version + "!");
    }

    private void connectToIrc() throws Exception {
        bot.setVerbose(_debug);
        // connect blocks until the server accepts the nick and throws if it cannot, so the join
        // and the NickServ identify happen only after that.
        bot.connect(ircServer, ircPort);
        bot.joinChannel(channel);
        if(!servicePassword.isEmpty()) {
            bot.sendMessage("NickServ","identify "+servicePassword);
        }
        log.info("[JacobIRC] Connected to server!");
    }

    private void saveVars() {
        botName = getConfig().getString("BotName");
        ircServer = getConfig().getString("IrcServer");
        ircPort = getConfig().getInt("IrcPort");
        // ChannelName is stored without the '#', so "jacobirc" becomes "#jacobirc".
        channel = "#" + getConfig().getString("ChannelName");
        messageFormat = getConfig().getString("MessageFormat");
        chatFormat = getConfig().getString("ChatFormat");
        adminError = getConfig().getString("AdminErrorMsg");
        connectMsg = getConfig().getString("UserConnectMsg");
        disconnectMsg = getConfig().getString("UserDisconnectMsg");
        servicePassword = getConfig().getString("RegisteredPassword");
        sendAll = getConfig().getBoolean("SendAllMessages");
        admins = getConfig().getStringList("IrcAdmins");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("jirc")) {
            if (sender.hasPermission("jirc.jirc")) {
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
                    sender.sendMessage(ChatColor.DARK_AQUA + "Running JacobIRC version " + version);
                    sender.sendMessage(ChatColor.DARK_PURPLE + "Use " + ChatColor.BOLD + "/jirc reload" + ChatColor.RESET + ChatColor.DARK_PURPLE + " to reload the config...");
                    sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
                    return true;
                } else {
                    // Reload runs onDisable, rereads config.yml from disk and runs onEnable again.
                    // As a result the old bot quits and a new one connects with the new settings.
                    if (!args[0].isEmpty() && args[0].equalsIgnoreCase("reload")) {
                        sender.sendMessage(ChatColor.DARK_AQUA + "Reloading plugin...");
                        getServer().getPluginManager().disablePlugin(this);
                        reloadConfig();
                        getServer().getPluginManager().enablePlugin(this);
                        sender.sendMessage(ChatColor.DARK_AQUA + "JacobIRC was reloaded...");
                        return true;
                    }
                }
            } else {
                sender.sendMessage(ChatColor.DARK_RED + "You don't have permission to do this!");
            }
        } else if(cmd.getName().equalsIgnoreCase("ircmd")) {
            if(sender.hasPermission("jirc.ircmd")) {
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
                    sender.sendMessage(ChatColor.DARK_PURPLE + "Use " + ChatColor.BOLD + "/ircmd [command] [args]" + ChatColor.RESET + ChatColor.DARK_PURPLE + " to issue a RAW IRC command...");
                    sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
                    return true;
                } else {
                    if(!args[0].isEmpty()) {
                        String command = args[0];
                        String arguments = " ";
                        // Puts a space before each remaining word. For example, /ircmd PRIVMSG
                        // #jacobirc :raw hello gives "PRIVMSG" + " #jacobirc :raw hello ",
                        // trailing space included.
                        for(int i = 1; i < args.length; i++) {
                            arguments = arguments + args[i] + " ";
                        }
                        // The line goes through PircBot's outgoing queue, so it is paced like the
                        // bot's other messages.
                        bot.sendRawLineViaQueue(command + arguments);
                        sender.sendMessage(ChatColor.DARK_AQUA + "IRCMD >>> " + ChatColor.GOLD + command + ChatColor.DARK_PURPLE + arguments + ChatColor.DARK_AQUA + "<<< SENT!");
                        return true;
                    }
                }
            } else {
                sender.sendMessage(ChatColor.DARK_RED + "You don't have permission to do this!");
            }
        }
        // This is reached for any other command, for an unknown /jirc argument, or after a refused
        // permission. Returning false makes the server print the command's usage.
        return false;
    }

    public static void executeCommand(final String command) {
        // Dispatch is scheduled on the main thread because IRCBot calls this from PircBot's
        // thread, and the Server's dispatchCommand throws on any other thread. The command runs as
        // the console, which has every permission.
        Bukkit.getScheduler().runTask(getPlugin(JIRCMain.class), () -> {
            Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
        });
    }
}
