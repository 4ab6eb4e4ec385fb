// Stand-in for the server API. Numeric ids are positions in this enum; types from PLAYER on are
// living.
package org.bukkit.entity;

public enum EntityType {
	DROPPED_ITEM, FALLING_BLOCK, ARROW, PLAYER, PIG, COW, ZOMBIE;

	public boolean isAlive() {
		return ordinal() >= PLAYER.ordinal();
	}

	public static EntityType fromId(int id) {
		return id >= 0 && id < values().length ? values()[id] : null;
	}

	public static EntityType fromName(String name) {
		for (EntityType t : values())
			if (t.name().equalsIgnoreCase(name)) return t;
		return null;
	}
}
