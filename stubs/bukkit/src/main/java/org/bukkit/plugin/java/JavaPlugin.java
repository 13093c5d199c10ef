/* Stand-in for the server's Bukkit API: a plug-in's main class, which the stand-in server loads from its jar. */
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * A plug-in's main class, which load builds from a jar's plugin.yml and records by its class for
 * getPlugin; in Bukkit, the server's plug-in loader does the loading, not this class.
 */
public abstract class JavaPlugin {
    private static final Map<Class<?>, JavaPlugin> loaded = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private URLClassLoader loader;
    private File configFile;
    private FileConfiguration config;

    /** Reads the jar's plugin.yml and creates its main class, with plugins/NAME/ as its folder. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(File jar, Server server) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description = FileConfiguration.read(loader.findResource("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.server = server;
        plugin.loader = loader;
        plugin.configFile = new File(new File(jar.getParentFile(), (String) description.get("name")), "config.yml");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of()))
                .forEach((name, properties) -> plugin.commands.put(name, new Command(name, (String) properties.get("usage"))));
        loaded.put(plugin.getClass(), plugin);
        return plugin;
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        // A class that was never loaded gives null here, where Bukkit throws.
        return type.cast(loaded.get(type));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Rereads plugins/NAME/config.yml, over the defaults in the plug-in's jar. */
    public void reloadConfig() {
        config = new FileConfiguration(configFile, loader.findResource("config.yml"));
    }

    public void saveConfig() {
        getConfig().save();
    }
}
