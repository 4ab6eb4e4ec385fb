// Stand-in for the server API: one Block object per x, y, z (unset cells are AIR) and the entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class World {
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	private final List<Entity> entities = new ArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() { return name; }

	/** Entities add themselves here when made and leave when removed. */
	public List<Entity> getEntities() { return entities; }

	public Block getBlockAt(int x, int y, int z) {
		return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
	}

	public Item dropItem(Location location, ItemStack item) {
		return new Item(location, item);
	}

	public FallingBlock spawnFallingBlock(Location location, Material material, byte data) {
		return new FallingBlock(location, material, data);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		return type.isAlive() ? new LivingEntity(type, location) : new Entity(type, location);
	}
}
