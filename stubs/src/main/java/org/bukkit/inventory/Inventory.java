// Stand-in for the server API: named slots of item stacks; stacks hold up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
	private static final int MAX_STACK = 64;
	private final String name;
	private final ItemStack[] slots;

	public Inventory(String name, int size) {
		this.name = name;
		slots = new ItemStack[size];
	}

	public String getName() { return name; }
	public int getSize() { return slots.length; }
	public ItemStack getItem(int index) { return slots[index]; }
	public ItemStack[] getContents() { return slots.clone(); }

	public void setItem(int index, ItemStack item) {
		slots[index] = item == null ? null : item.clone();
	}

	public boolean contains(Material material) {
		for (ItemStack s : slots)
			if (s != null && s.getType() == material) return true;
		return false;
	}

	/** Empties every slot holding a stack like the item, of the same amount. */
	public void remove(ItemStack item) {
		for (int i = 0; i < slots.length; i++)
			if (item.isSimilar(slots[i]) && slots[i].getAmount() == item.getAmount()) slots[i] = null;
	}

	/** Fills stacks like each item first, then empty slots; returns what did not fit by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < items.length; n++) {
			int amount = items[n].getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < slots.length && amount > 0; i++) {
					if (pass == 0 ? !items[n].isSimilar(slots[i]) : slots[i] != null) continue;
					if (slots[i] == null) {
						slots[i] = items[n].clone();
						slots[i].setAmount(0);
					}
					int moved = Math.min(amount, MAX_STACK - slots[i].getAmount());
					slots[i].setAmount(slots[i].getAmount() + moved);
					amount -= moved;
				}
			}
			if (amount > 0) left.put(n, withAmount(items[n], amount));
		}
		return left;
	}

	/** Takes each item's amount from stacks like it; returns what was not found by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < items.length; n++) {
			int amount = items[n].getAmount();
			for (int i = 0; i < slots.length && amount > 0; i++) {
				if (!items[n].isSimilar(slots[i])) continue;
				int taken = Math.min(amount, slots[i].getAmount());
				slots[i].setAmount(slots[i].getAmount() - taken);
				amount -= taken;
				if (slots[i].getAmount() == 0) slots[i] = null;
			}
			if (amount > 0) left.put(n, withAmount(items[n], amount));
		}
		return left;
	}

	private static ItemStack withAmount(ItemStack item, int amount) {
		ItemStack rest = item.clone();
		rest.setAmount(amount);
		return rest;
	}
}
