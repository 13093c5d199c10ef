/*
 * Stand-in for the server's Bukkit API: a plain Minecraft server, not the game. Run in a folder, it loads and
 * enables every plugins/*.jar, then reads console lines until "stop": "join NAME", "chat NAME TEXT" (a TEXT that
 * begins with '/' is that player's command), "quit NAME", "stop", or else a console command, each on its main thread.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File folder;
    private final PrintStream out;
    private final ConsoleCommandSender console;
    private Thread primaryThread;
    final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> primaryThread = new Thread(task, "Server thread"));

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = new ConsoleCommandSender(out);
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
        }
        System.exit(0);
    }

    /** Loads every plugins/*.jar and enables it. */
    public void start() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            JavaPlugin plugin = JavaPlugin.load(jar, this);
            plugins.add(plugin);
            pluginManager.enablePlugin(plugin);
        }
    }

    /** Runs one console line on the main thread; false once the server has stopped. */
    public boolean console(String line) throws Exception {
        return mainThread.submit(() -> run(line)).get();
    }

    private boolean run(String line) {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "stop":
                plugins.forEach(pluginManager::disablePlugin);
                return false;
            case "join":
                Player player = new Player(words[1], out);
                players.add(player);
                out.println(player.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
                return true;
            case "quit":
                player = player(words[1]);
                players.remove(player);
                out.println(player.getName() + " left the game");
                pluginManager.callEvent(new PlayerQuitEvent(player));
                return true;
            case "chat":
                player = player(words[1]);
                if (words[2].startsWith("/")) {
                    dispatchCommand(player, words[2].substring(1));
                } else {
                    pluginManager.callEvent(new AsyncPlayerChatEvent(player, words[2]));
                    out.println("<" + player.getDisplayName() + "> " + words[2]);
                }
                return true;
            default:
                dispatchCommand(console, line);
                return true;
        }
    }

    private Player player(String name) {
        return players.stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Runs, on the main thread only, a command that a plug-in's plugin.yml declares; prints its usage when the plug-in
     * returns false.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (Thread.currentThread() != primaryThread) {
            throw new IllegalStateException("Asynchronous command dispatch!");
        }
        String[] words = commandLine.trim().split(" +");
        for (JavaPlugin plugin : plugins) {
            Command command = plugin.getCommand(words[0]);
            if (command != null) {
                // This stub calls onCommand without checking whether the plug-in is enabled or
                // testing the permission that plugin.yml declares. Bukkit's PluginCommand, unlike
                // this stub, refuses a disabled plug-in's command and checks that permission
                // first.
                if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                    sender.sendMessage(command.getUsage().replace("<command>", words[0]));
                }
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }
}
