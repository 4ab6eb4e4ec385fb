// Stand-in for the server API: repeating tasks run on the stand-in server's ticks.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(Runnable task, long start, long period) {}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long tick;

	/**
	 * The plugin argument is ignored, so a task is accepted even for a disabled plugin, which the
	 * server's scheduler refuses.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, tick + delay, Math.max(period, 1)));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/**
	 * Tasks run only when this is called, not on server ticks of their own.
	 */
	public void tick() {
		tick++;
		for (Task t : tasks.values().toArray(new Task[0]))
			if (tick >= t.start && (tick - t.start) % t.period == 0) t.task.run();
	}
}
