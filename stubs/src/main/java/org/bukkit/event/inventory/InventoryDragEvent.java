// Stand-in for the server API.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();
	private final Set<Integer> rawSlots;

	/**
	 * Carries only the raw slots, with no player, cursor or new items as in the server API.
	 */
	public InventoryDragEvent(Inventory inventory, Set<Integer> rawSlots) {
		super(inventory);
		this.rawSlots = rawSlots;
	}

	public Set<Integer> getRawSlots() { return rawSlots; }
	public static HandlerList getHandlerList() { return handlers; }
}
