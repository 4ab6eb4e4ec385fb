// Stand-in for the server API: messages go to the server's output as "[name] text" without
// colour codes; the open menu is remembered.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends HumanEntity implements CommandSender {
	private final String name;
	private final PrintStream out;
	private ItemStack itemInHand;
	private Inventory openInventory;

	public Player(String name, GameMode gameMode, Location location, PrintStream out) {
		super(EntityType.PLAYER, location, gameMode);
		this.name = name;
		this.out = out;
	}

	public String getName() { return name; }
	public ItemStack getItemInHand() { return itemInHand; }
	public void setItemInHand(ItemStack item) { itemInHand = item; }
	/**
	 * Gives the open inventory itself, whereas the server API gives an InventoryView.
	 */
	public Inventory getOpenInventory() { return openInventory; }
	public void openInventory(Inventory inventory) { openInventory = inventory; }
	public void closeInventory() { openInventory = null; }

	public void sendMessage(String message) {
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
