package cz.beldezo.jacobirc;

import java.util.List;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class JIRCMain extends JavaPlugin {
	
	/* VARIABLES */
	public static final String version = "2.1.1";
	private static final boolean _debug = false;
	
	protected static IRCBot bot;
	public static Logger log = Logger.getLogger("minecraft");
	public static String botName, ircServer, channel, messageFormat, chatFormat, adminError, connectMsg, disconnectMsg, servicePassword;
	public static int ircPort;
	public static boolean sendAll;
	public static List<String> admins;
	/* VARIABLES */
	
	@Override
	public void onEnable() {
		/* SAVE YML */
		getConfig().options().copyDefaults(true);
		saveConfig();
		/* SAVE YML */
		
		saveVars();
		
	    ////////// START OF THE BOT
	    bot = new IRCBot(botName);
	    log.info("[JacobIRC] Enabling plugin version " + version + "!");
	    
	    /* CONNECT TO SERVER */
	    try {
	    connectToIrc();
	    } catch (Exception ex) {
	    	log.severe(ex.getMessage());
	    	getServer().getPluginManager().disablePlugin(this);
	    	log.info("[JacobIRC] Disabling plugin version " + version + "!");
	    }
	    /* CONNECT TO SERVER */
	    
		/* REGISTER EVENTS */
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new JIRCEventHandler(), this);
		/* REGISTER EVENTS */
	    
		log.info("[JacobIRC] Plugin enabled!");
	}
	
	public void onDisable() {
		if (bot instanceof IRCBot) { bot.quitServer("Bye!"); }
		log.info("[JacobIRC] Disabling plugin version " + version + "!");
	}
	
	private void connectToIrc() throws Exception {
	    bot.setVerbose(_debug);
	    bot.connect(ircServer, ircPort);
	    bot.joinChannel(channel);
	    
	    //USER PASSWORD
	    if (!servicePassword.isEmpty()) {
	    	bot.sendMessage("NickServ", "identify "+servicePassword);
	    }
	    
	    log.info("[JacobIRC] Connected to server!");
	}
	
	private void saveVars() {
		botName = getConfig().getString("BotName");
		ircServer = getConfig().getString("IrcServer");
		ircPort = getConfig().getInt("IrcPort");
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
	
	/* COMMANDS */
	@SuppressWarnings("unused")
	@Override
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		/* JIRC */
	    if (cmd.getName().equalsIgnoreCase("jirc")) {
	        if (sender.hasPermission("jirc.jirc")) {
	        	if (args.length == 0) {
	        		sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
	    			sender.sendMessage(ChatColor.DARK_AQUA + "Running JacobIRC version " + version);
	        		sender.sendMessage(ChatColor.DARK_PURPLE + "Use " + ChatColor.BOLD + "/jirc reload" + ChatColor.RESET + ChatColor.DARK_PURPLE + " to reload the config...");
	        		sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
	        		return true;
	        	} else if (!args[0].isEmpty()) {
	        		if (args[0].equalsIgnoreCase("reload")) {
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
	        
	    /* IRCMD */
	    } else if (cmd.getName().equalsIgnoreCase("ircmd")) {
	    	if (sender.hasPermission("jirc.ircmd")) {
	    		if (args.length == 0) {
	    			sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
	    			sender.sendMessage(ChatColor.DARK_PURPLE + "Use " + ChatColor.BOLD + "/ircmd [command] [args]" + ChatColor.RESET + ChatColor.DARK_PURPLE + " to issue a RAW IRC command...");
	    			sender.sendMessage(ChatColor.GOLD + "-----------------------------------------");
	    			return true;
	    		} else if (!args[0].isEmpty()) {
	    			String command = args[0];
	    			String arguments = " ";
	    			for (int i = 1; i < args.length; i++) {
	    		        arguments = arguments + args[i] + " "; 
	    			}
	    			bot.sendRawLineViaQueue(command + arguments);
	    			sender.sendMessage(ChatColor.DARK_AQUA + "IRCMD >>> " + ChatColor.GOLD + command + ChatColor.DARK_PURPLE + arguments + ChatColor.DARK_AQUA + "<<< SENT!");
	    			return true;
	    		}
	    	} else {
	    		sender.sendMessage(ChatColor.DARK_RED + "You don't have permission to do this!");
	    	}
	    }		
		return false;
	}
	
	public static void executeCommand(String command) { 
	    Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
	}
	
}
