// Stand-in for the server API: an item's display name and enchantments.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Cloneable {
	private String displayName;
	private Map<Enchantment, Integer> enchants = new HashMap<>();

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String name) { displayName = name; }

	/**
	 * Ignores the flag and always returns true; the server API refuses a level over the maximum
	 * unless the flag is set.
	 */
	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		enchants.put(enchantment, level);
		return true;
	}

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.displayName = displayName;
		copy.enchants = new HashMap<>(enchants);
		return copy;
	}
}
