/*
 * Decides whether a registered piston may reach into a chest by asking whichever of the LWC,
 * Lockette and SecureChests plugins are installed and enabled. The constructor looks each plugin
 * up once by name, and a missing plugin is kept as null. hasAccess runs the checks in a fixed
 * order: LWC, then Lockette signs, then SecureChests. Any check that denies returns false at once,
 * so access is granted only when none objects. The piston being checked is kept in a shared field
 * that getPistonInfo exposes, and encrypt hands passwords to LWC when it is present.
 */
package me.melvalio.pistonchest;

import com.griefcraft.lwc.LWC;
import com.griefcraft.lwc.LWCPlugin;
import com.griefcraft.model.Protection;

import java.util.logging.Logger;

import me.HAklowner.SecureChests.Lock;
import me.HAklowner.SecureChests.Managers.LockManager;
import me.HAklowner.SecureChests.SecureChests;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.yi.acru.bukkit.Lockette.Lockette;

public class Integration {
	private static final Logger logger = Logger.getLogger("Minecraft");
	private PistonChest pcplugin;
	private Plugin lwcPlugin, lockettePlugin, secureChestsPlugin; 
	private LWCPlugin lwcplugin;
	private Lockette lockette;
	private PistonInfo pInfo;
	private SecureChests scplugin;

    public Integration(PistonChest p) {
	    pcplugin = p;
	    lwcPlugin = p.getServer().getPluginManager().getPlugin("LWC");
	    lockettePlugin = p.getServer().getPluginManager().getPlugin("Lockette");
	    secureChestsPlugin = p.getServer().getPluginManager().getPlugin("SecureChests");
	    lwcplugin = (LWCPlugin)lwcPlugin;
	    scplugin = (SecureChests) secureChestsPlugin;
    }
    
    /**
     * Returns the piston from the last hasAccess call that got past the no-plugin checks, or null
     * before any such call.
     */
    public PistonInfo getPistonInfo(){
	    return pInfo;
    }
    
    /**
     * Places no restriction on any block.
     */
    public boolean blockIsAllowed(Block block){
    	return true;
    }
    
    /**
     * Looks up the stored record at the piston block, which is null for an unregistered piston,
     * and delegates to the record-based check.
     */
    public boolean hasAccess(Block piston, Block chest){
    	return hasAccess(pcplugin.getPistonDB().getPiston(piston), chest);
    }
    
    public boolean hasAccess(PistonInfo p, Block chest){
		//Check if Integration for chest protection exists if it does not exist, give permission
        if (lwcPlugin == null && lockettePlugin == null && secureChestsPlugin == null)
                return true;
        if (lwcPlugin != null && !lwcplugin.isEnabled() && lockettePlugin != null && !lockettePlugin.isEnabled() && secureChestsPlugin != null && !secureChestsPlugin.isEnabled())
            return true;

		// Stored in the field before the checks, so getPistonInfo reflects this piston even when a
		// check below denies.
		pInfo = p;
		if (lwcPlugin != null && lwcplugin.isEnabled()) {
		   LWC lwc = lwcplugin.getLWC();
			try {
				// A chest without an LWC protection passes this check. With a protection, a null
				// piston is denied. Otherwise LWC must allow the piston's owner and the passwords
				// must match ignoring case, with an unset piston password compared as an empty
				// string.
				Protection protection = lwc.findProtection(chest);
				if (protection != null) {
					if(pInfo == null) return false;
					String pass1 = protection.getPassword();
					String pass2 = pInfo.getPassword();
					if(!lwc.canAccessProtection(pInfo.getPlayer(), chest) || !pass1.equalsIgnoreCase(pass2)){
						return false;
					}
				}
			} catch (Exception ex) {
				// Any exception raised while reading LWC denies access rather than letting the
				// piston through.
				logger.info("[PistonChest] Error processing LWC protection!");
				return false;
			}
		}
		if (lockettePlugin != null && lockettePlugin.isEnabled()) {
			Sign sign = null;
			Player player = null;
			boolean allow = false;
			boolean signFound = false;
			// Only the four horizontal neighbours of the chest are scanned for signs.
			BlockState[] adj = new BlockState[4];
			adj[0] = chest.getRelative(BlockFace.EAST).getState();
			adj[1] = chest.getRelative(BlockFace.WEST).getState();
			adj[2] = chest.getRelative(BlockFace.SOUTH).getState();
			adj[3] = chest.getRelative(BlockFace.NORTH).getState();

			for(BlockState adjacent : adj)
				if(adjacent instanceof Sign){
					try {
						sign = (Sign)adjacent;
						// A [Private] sign protects the chest. One naming the owner, with exact
						// case, grants access at once.
						if(sign.getLine(0).equalsIgnoreCase("[Private]")) {
							signFound = true;
							if(sign.getLine(1).compareTo(pInfo.getPlayerName())==0) return true;
						}
						
						if(sign.getLine(0).equalsIgnoreCase("[More Users]")) {
							// A sign with [Everyone] on line 1 allows anyone. Otherwise the owner
							// must be named on lines 1 to 3.
							if(sign.getLine(1).equalsIgnoreCase("[Everyone]")) { allow = true; continue; }
							for(int index = 1; index < 4; index++)
								if(sign.getLine(index).compareTo(pInfo.getPlayerName())==0) allow = true;
							if(allow ==  false) return false;
						}
					} catch (Exception e) {
							// A sign that fails to read is logged and skipped, and the scan
							// carries on with the next neighbour.
							logger.info("Unable to get Sign Block");
					}
				}
			// Reaching here after seeing a [Private] sign means it granted no access, so access
			// is denied unless a [More Users] sign allowed it.
			if (signFound == true && allow == false) return false;
			}

		// A SecureChests lock with access level 0 for the piston's owner denies. With no piston
		// record, only a public lock lets it through.
		if (secureChestsPlugin != null && secureChestsPlugin.isEnabled()) {
			LockManager lockManager = scplugin.getLockManager();
			Lock l = lockManager.getLock(chest.getLocation());
			if (l != null) {
				if(pInfo!= null){
			     if(l.getAccess(pInfo.getPlayer()) == 0)
			    	 return false;
				}
				else if(!l.isPublic())
					 return false;
			}
		}
        // Reached only when no enabled plugin denied.
        return true;
    }
	
	/**
	 * Applies LWC's encryption whenever LWC is installed; otherwise the text is returned
	 * unchanged.
	 */
	public String encrypt(String enc) {
        if (lwcPlugin != null) {
            LWC lwc = lwcplugin.getLWC();
            return lwc.encrypt(enc);
        }
		return enc;
	}
}
