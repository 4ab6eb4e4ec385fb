// Stand-in for the server API: a living entity with a game mode.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
	private final GameMode gameMode;

	public HumanEntity(EntityType type, Location location, GameMode gameMode) {
		super(type, location);
		this.gameMode = gameMode;
	}

	public GameMode getGameMode() { return gameMode; }
}
