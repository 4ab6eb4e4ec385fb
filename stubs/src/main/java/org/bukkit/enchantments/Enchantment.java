// Stand-in for the server API.
package org.bukkit.enchantments;

public enum Enchantment {
	OXYGEN
}
