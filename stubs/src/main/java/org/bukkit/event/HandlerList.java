// Stand-in for the server API: the handlers of one event type, lowest priority first.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {}

	private static final List<HandlerList> ALL = new ArrayList<>();
	private final List<Handler> handlers = new ArrayList<>();

	public HandlerList() {
		ALL.add(this);
	}

	/**
	 * The server API takes RegisteredListener objects; here a handler is the bare method, which
	 * call invokes itself.
	 */
	public void register(Plugin plugin, Listener listener, Method method, EventPriority priority) {
		handlers.add(new Handler(plugin, listener, method, priority));
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public void unregister(Plugin plugin) {
		handlers.removeIf(h -> h.plugin == plugin);
	}

	public static void unregisterAll(Plugin plugin) {
		for (HandlerList list : ALL) list.unregister(plugin);
	}

	/** An exception in one handler is logged and the others still run. */
	public void call(Event event) {
		for (Handler h : handlers.toArray(new Handler[0])) {
			try {
				h.method.invoke(h.listener, event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.method.getName() + ": " + cause, cause);
			}
		}
	}
}
