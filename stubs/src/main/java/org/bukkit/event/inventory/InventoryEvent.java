// Stand-in for the server API: an event about an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent extends Event {
	private final Inventory inventory;

	protected InventoryEvent(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getInventory() { return inventory; }
}
