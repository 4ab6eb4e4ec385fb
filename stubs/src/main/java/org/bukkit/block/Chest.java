// Stand-in for the server API.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Chest extends InventoryHolder {
}
