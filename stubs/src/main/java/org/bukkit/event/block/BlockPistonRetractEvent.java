// Stand-in for the server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockPistonRetractEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();

	/**
	 * Takes only the piston block, with no direction, moved blocks or stickiness as in the server
	 * API.
	 */
	public BlockPistonRetractEvent(Block block) {
		super(block);
	}

	public static HandlerList getHandlerList() { return handlers; }
}
