// Stand-in for the server API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class BlockPlaceEvent extends BlockEvent {
	private static final HandlerList handlers = new HandlerList();
	private final Player player;

	/**
	 * Holds no placed-against block, item or build flag, unlike the server API's event.
	 */
	public BlockPlaceEvent(Block block, Player player) {
		super(block);
		this.player = player;
	}

	public Player getPlayer() { return player; }
	public static HandlerList getHandlerList() { return handlers; }
}
