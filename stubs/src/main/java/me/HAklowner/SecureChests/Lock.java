// Stand-in for a SecureChests lock: its owner has access level 1, anyone else 0.
package me.HAklowner.SecureChests;

import org.bukkit.entity.Player;

public record Lock(String owner, boolean isPublic) {
	public int getAccess(Player player) {
		return player != null && player.getName().equals(owner) ? 1 : 0;
	}
}
