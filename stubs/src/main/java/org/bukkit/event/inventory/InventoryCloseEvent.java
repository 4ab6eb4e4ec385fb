// Stand-in for the server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

/**
 * Inherits setCancelled here, though the server API's close event cannot be cancelled.
 */
public class InventoryCloseEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();
	private final HumanEntity player;

	public InventoryCloseEvent(Inventory inventory, HumanEntity player) {
		super(inventory);
		this.player = player;
	}

	public HumanEntity getPlayer() { return player; }
	public static HandlerList getHandlerList() { return handlers; }
}
