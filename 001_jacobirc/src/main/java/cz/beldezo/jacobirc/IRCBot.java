package cz.beldezo.jacobirc;

import org.bukkit.Bukkit;
import org.jibble.pircbot.PircBot;

public class IRCBot extends PircBot {
	
	public IRCBot(String nick) {
		setName(nick);
	}
	
	@Override
	   public void onMessage(String channel, String sender, String login, String hostname, String message) {
		String[] parts = message.split(" ");
		
		if (parts[0].equalsIgnoreCase("!cmd")) {
			if (JIRCMain.admins.contains(sender.toString())) {
				JIRCMain.executeCommand(message.replace("!cmd ", ""));
				JIRCMain.bot.sendMessage(JIRCMain.channel, "Command sent!");
				return;
			} else {
				JIRCMain.bot.sendMessage(JIRCMain.channel, JIRCMain.adminError);
				return;
			}
		} else if (JIRCMain.sendAll == true) {
			String msg = JIRCMain.messageFormat
					.replace("%s", sender)
					.replace("%m", message.replace(JIRCMain.botName + ": ", ""));
			Bukkit.broadcastMessage(msg.replaceAll("[&]", "§"));
		} else if (parts[0].equals(JIRCMain.botName + ":")) {
			String msg = JIRCMain.messageFormat
					.replace("%s", sender)
					.replace("%m", message.replace(JIRCMain.botName + ": ", ""));
			Bukkit.broadcastMessage(msg.replaceAll("[&]", "§"));
		}
	}
}
