// Stand-in for the server API: raw slots below the inventory's size are in it, higher ones in the
// player's own inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
	private static final HandlerList handlers = new HandlerList();
	private final HumanEntity who;
	private final int rawSlot;
	private final InventoryAction action;
	private ItemStack current, cursor;

	/**
	 * Built from the inventory itself rather than an InventoryView, and has no click type or slot
	 * type as in the server API.
	 */
	public InventoryClickEvent(Inventory inventory, HumanEntity who, int rawSlot, InventoryAction action, ItemStack current, ItemStack cursor) {
		super(inventory);
		this.who = who;
		this.rawSlot = rawSlot;
		this.action = action;
		this.current = current;
		this.cursor = cursor;
	}

	public HumanEntity getWhoClicked() { return who; }
	public int getRawSlot() { return rawSlot; }
	public InventoryAction getAction() { return action; }
	public ItemStack getCurrentItem() { return current; }
	public void setCurrentItem(ItemStack item) { current = item; }
	public ItemStack getCursor() { return cursor; }
	public void setCursor(ItemStack item) { cursor = item; }
	public static HandlerList getHandlerList() { return handlers; }
}
