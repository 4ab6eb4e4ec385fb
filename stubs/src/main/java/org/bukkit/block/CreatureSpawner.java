// Stand-in for the server API: spawners here always spawn pigs, as a new spawner does.
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public class CreatureSpawner extends BlockState {
	public CreatureSpawner(Block block) {
		super(block);
	}

	public EntityType getSpawnedType() { return EntityType.PIG; }
}
