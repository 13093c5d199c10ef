/* Stand-in for the server's Bukkit API: enables and disables plug-ins and hands events to their listeners. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) {
    }

    /** The enabled plug-ins, each with the handlers of the listeners it registered. */
    private final Map<JavaPlugin, List<Handler>> enabled = new ConcurrentHashMap<>();

    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.putIfAbsent(plugin, new CopyOnWriteArrayList<>()) == null) {
            plugin.onEnable();
        }
    }

    /** Disables the plug-in and drops its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin) != null) {
            plugin.onDisable();
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                enabled.get(plugin).add(new Handler(listener, method));
            }
        }
    }

    /** Hands the event to every handler of an enabled plug-in that takes its type. */
    public void callEvent(Object event) {
        for (List<Handler> handlers : enabled.values()) {
            for (Handler handler : handlers) {
                if (handler.method().getParameterTypes()[0].isInstance(event)) {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (ReflectiveOperationException e) {
                        Logger.getLogger("minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
