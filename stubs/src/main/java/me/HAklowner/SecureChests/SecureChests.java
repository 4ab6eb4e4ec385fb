// Stand-in for the SecureChests plug-in.
package me.HAklowner.SecureChests;

import me.HAklowner.SecureChests.Managers.LockManager;

import org.bukkit.plugin.java.JavaPlugin;

public class SecureChests extends JavaPlugin {
	private final LockManager lockManager = new LockManager();

	public LockManager getLockManager() { return lockManager; }
}
