// Stand-in for the server API: a 16x16 column of a world, equal to any other of the same place.
package org.bukkit;

import org.bukkit.entity.Entity;

public record Chunk(World world, int x, int z) {
	public Entity[] getEntities() {
		return world.getEntities().stream().filter(e -> e.getLocation().getChunk().equals(this)).toArray(Entity[]::new);
	}
}
