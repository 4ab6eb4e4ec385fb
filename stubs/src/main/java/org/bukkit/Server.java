// Stand-in for the server API: one world, the online players, plug-ins and the scheduler.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server() {
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public void addPlayer(Player player) {
		players.put(player.getName(), player);
	}

	public Player getPlayer(String name) {
		// Exact name only, unlike Bukkit's getPlayer(String), which also matches a name prefix.
		return players.get(name);
	}

	public Player getPlayer(UUID id) {
		for (Player p : players.values())
			if (p.getUniqueId().equals(id)) return p;
		return null;
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		// Ignores the owner, unlike Bukkit, whose inventory keeps it as its holder.
		return new Inventory(title, size);
	}

	/** One tick: scheduled tasks run, then each entity moves by its velocity. */
	public void tick() {
		scheduler.tick();
		for (Entity e : world.getEntities().toArray(new Entity[0]))
			e.move();
	}
}
