// Stand-in for the server API: the loaded plug-ins and the way events reach their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public List<Plugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	public void addPlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
	}

	/**
	 * Unlike the server API, this accepts a disabled plug-in and skips non-public handler methods.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			EventHandler handler = m.getAnnotation(EventHandler.class);
			if (handler != null) handlers(m.getParameterTypes()[0]).register(plugin, listener, m, handler.priority());
		}
	}

	public void callEvent(Event event) {
		handlers(event.getClass()).call(event);
	}

	private static HandlerList handlers(Class<?> eventType) {
		try {
			return (HandlerList) eventType.getMethod("getHandlerList").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(eventType + " has no handler list", e);
		}
	}
}
