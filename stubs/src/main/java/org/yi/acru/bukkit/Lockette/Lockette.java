// Stand-in for the Lockette plug-in: its protections are [Private] and [More Users] sign blocks.
package org.yi.acru.bukkit.Lockette;

import org.bukkit.plugin.java.JavaPlugin;

public class Lockette extends JavaPlugin {
}
