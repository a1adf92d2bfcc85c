// Stand-in for the Paper server API: the listeners' registry and the plug-in's enabling.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Map.Entry<Listener, Method>> handlers = new CopyOnWriteArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    /** Hands the event to each handler that takes its type; a handler's exception is printed, not thrown. */
    public void callEvent(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) { plugin.setEnabled(true); }

    /** Calls onDisable if the plug-in is enabled, then stops its timers and drops its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        Bukkit.getScheduler().cancelTasks(plugin);
        handlers.clear();
    }
}
