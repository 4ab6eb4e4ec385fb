// Stand-in for the server API: the record a jukebox plays; ejecting drops it into the world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Jukebox extends BlockState {
	private Material playing = Material.AIR;

	public Jukebox(Block block) {
		super(block);
	}

	public Material getPlaying() { return playing; }
	public void setPlaying(Material record) { playing = record == null ? Material.AIR : record; }
	public boolean isPlaying() { return playing != Material.AIR; }

	public boolean eject() {
		if (!isPlaying()) return false;
		getWorld().dropItem(getBlock().getLocation().add(new Vector(0.5, 1, 0.5)), new ItemStack(playing));
		playing = Material.AIR;
		return true;
	}
}
