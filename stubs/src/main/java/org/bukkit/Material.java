// Stand-in for the server API. Numeric ids are positions in this enum: blocks come first,
// items from STICK on.
package org.bukkit;

public enum Material {
	AIR, STONE, COBBLESTONE, SAND, WOOL, OBSIDIAN, WATER, STATIONARY_WATER, LAVA, STATIONARY_LAVA,
	PISTON_BASE, PISTON_STICKY_BASE, PISTON_EXTENSION, PISTON_MOVING_PIECE, CHEST, TRAPPED_CHEST, HOPPER,
	DISPENSER, FURNACE, JUKEBOX, MOB_SPAWNER, WALL_SIGN, SUGAR_CANE_BLOCK, CROPS,
	STICK, IRON_INGOT, DIAMOND, COAL, BLAZE_ROD, SUGAR_CANE, GOLD_RECORD, MONSTER_EGG;

	public boolean isBlock() {
		return ordinal() < STICK.ordinal();
	}

	public static Material getMaterial(String name) {
		for (Material m : values())
			if (m.name().equals(name)) return m;
		return null;
	}
}
