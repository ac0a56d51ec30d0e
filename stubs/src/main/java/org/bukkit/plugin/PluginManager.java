// Stand-in for the Bukkit API (not served by any registry here): the plug-ins of the stand-in Server and their
// event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Registration(Plugin plugin, Listener listener, Method method, EventHandler handler) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<Plugin> enabled = new HashSet<>();
    private final List<Registration> registrations = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    /**
     * A plug-in that is already enabled gets onEnable called again here; Bukkit skips it.
     */
    public void enablePlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        enabled.add(plugin);
        plugin.onEnable();
    }

    /** Calls onDisable and drops the plug-in's event handlers. */
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, disabling here only calls onDisable and drops the plug-in's event
        // handlers; its scheduled tasks and plugin channels stay registered.
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            registrations.removeIf(registration -> registration.plugin() == plugin);
        }
    }

    /** Disables every plug-in, the last enabled first. */
    public void disablePlugins() {
        List<Plugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            disablePlugin(all.get(i));
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned here; Bukkit also registers
        // handler methods that the listener's own class declares as non-public.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                registrations.add(new Registration(plugin, listener, method, handler));
            }
        }
    }

    /** Runs the handlers from LOWEST to MONITOR, skipping ignoreCancelled ones once the event is cancelled. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Registration registration : List.copyOf(registrations)) {
                EventHandler handler = registration.handler();
                if (handler.priority() != priority || !registration.method().getParameterTypes()[0].isInstance(event)
                        || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                    continue;
                }
                try {
                    registration.method().invoke(registration.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e.getCause() == null ? e : e.getCause();
                    registration.plugin().getLogger().log(Level.SEVERE, "Could not pass "
                            + event.getClass().getSimpleName() + " to " + registration.plugin().getName(), cause);
                }
            }
        }
    }
}
