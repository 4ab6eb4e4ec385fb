// Stand-in for SecureChests' locks, one per block.
package me.HAklowner.SecureChests.Managers;

import java.util.HashMap;
import java.util.Map;

import me.HAklowner.SecureChests.Lock;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class LockManager {
	private final Map<Block, Lock> locks = new HashMap<>();

	/** How the stand-in server locks a block. */
	public void lock(Location location, String owner, boolean isPublic) {
		locks.put(location.getBlock(), new Lock(owner, isPublic));
	}

	public Lock getLock(Location location) {
		return locks.get(location.getBlock());
	}
}
