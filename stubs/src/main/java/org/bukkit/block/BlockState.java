// Stand-in for the server API: what a block holds beyond its type.
package org.bukkit.block;

import org.bukkit.World;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() { return block; }
	public World getWorld() { return block.getWorld(); }
}
