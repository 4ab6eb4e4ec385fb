// Stand-in for the plug-in statistics service: it sends nothing and only reports that it started.
package org.mcstats;

import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Metrics {
	private final Plugin plugin;

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		Logger.getLogger("Minecraft").info("[Metrics] Started for " + plugin.getName());
		return true;
	}
}
