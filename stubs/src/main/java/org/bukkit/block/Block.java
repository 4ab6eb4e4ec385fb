// Stand-in for the server API: one cell of the world with its type, data byte, power and state.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.Metadatable;

public class Block extends Metadatable {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private byte data;
	private boolean powered;
	private BlockState state;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public Material getType() { return type; }
	public byte getData() { return data; }
	public void setData(byte data) { this.data = data; }
	public boolean isBlockPowered() { return powered; }
	/**
	 * Always false in this stub, unlike Bukkit, which checks the power reaching the block through
	 * its neighbours.
	 */
	public boolean isBlockIndirectlyPowered() { return false; }
	public void setPowered(boolean powered) { this.powered = powered; }

	/** A new type starts with data 0 and a new state. */
	public void setType(Material type) {
		this.type = type;
		data = 0;
		state = null;
	}

	public Block getRelative(int dx, int dy, int dz) {
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public Chunk getChunk() {
		return getLocation().getChunk();
	}

	/** The state lives as long as the block keeps its type, so changes to it last. */
	public BlockState getState() {
		// Here the same cached object comes back on each call, whereas Bukkit gives a new snapshot
		// each time.
		if (state == null) state = switch (type) {
			case CHEST, TRAPPED_CHEST -> new Container(this, 27);
			case HOPPER -> new Container(this, 5);
			case DISPENSER -> new Container(this, 9);
			case FURNACE -> new Container(this, 3);
			case JUKEBOX -> new Jukebox(this);
			case MOB_SPAWNER -> new CreatureSpawner(this);
			case WALL_SIGN -> new Sign(this);
			default -> new BlockState(this);
		};
		return state;
	}

	private static class Container extends BlockState implements Chest, Hopper, Dispenser, Furnace {
		private final Inventory inventory;

		Container(Block block, int size) {
			super(block);
			inventory = new Inventory(block.getType().name(), size);
		}

		public Inventory getInventory() { return inventory; }
	}
}
