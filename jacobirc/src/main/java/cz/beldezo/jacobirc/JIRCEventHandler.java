/*
 * Relays Bukkit chat, join and quit events to one IRC channel, filling a template from static
 * JIRCMain fields and sending it through the shared bot.
 */
package cz.beldezo.jacobirc;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JIRCEventHandler implements Listener {
	
	/*
	ON_CHAT, %s - sender name, %m - message
	*/
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// Example: template "<%s> %m", display name Alex, message hi gives "<Alex> hi".
		String msg = JIRCMain.chatFormat.replace("%s",  e.getPlayer().getDisplayName()).replace("%m", e.getMessage());
		JIRCMain.bot.sendMessage(JIRCMain.channel, msg);
	}
	
	/*
	ON_JOIN
	%p - player display name
	*/
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		String msg = JIRCMain.connectMsg.replace("%p", e.getPlayer().getDisplayName());
		JIRCMain.bot.sendMessage(JIRCMain.channel, msg);
	}
	
	/*
	ON_LEAVE
	%p - player display name
	*/
	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		// Same shape as onJoin, only the template differs.
		String msg = JIRCMain.disconnectMsg.replace("%p", e.getPlayer().getDisplayName());
		JIRCMain.bot.sendMessage(JIRCMain.channel, msg);
	}	
}
