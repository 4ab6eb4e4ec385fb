// Stand-in for the server API.
package org.bukkit.event.inventory;

public enum InventoryAction {
	PLACE_ONE, PLACE_ALL, PICKUP_ONE, PICKUP_ALL, MOVE_TO_OTHER_INVENTORY
}
