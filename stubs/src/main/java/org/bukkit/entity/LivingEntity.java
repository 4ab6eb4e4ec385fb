// Stand-in for the server API: a mob or a player.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
	public LivingEntity(EntityType type, Location location) {
		super(type, location);
	}
}
