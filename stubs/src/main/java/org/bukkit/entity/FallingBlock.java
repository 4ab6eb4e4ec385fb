// Stand-in for the server API: a flying block. It never lands here, as nothing falls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;

public class FallingBlock extends Entity {
	private final Material material;
	private final byte data;
	private boolean dropItem = true;

	public FallingBlock(Location location, Material material, byte data) {
		super(EntityType.FALLING_BLOCK, location);
		this.material = material;
		this.data = data;
	}

	public Material getMaterial() { return material; }
	public int getBlockId() { return material.ordinal(); }
	public byte getBlockData() { return data; }
	public void setDropItem(boolean dropItem) { this.dropItem = dropItem; }
}
