// Stand-in for LWC: protections per block with an owner and a password kept encrypted (SHA-1
// hex), "" when there is none. Only the owner may access a protection.
package com.griefcraft.lwc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import com.griefcraft.model.Protection;

public class LWC {
	private final Map<Block, Protection> protections = new HashMap<>();

	/** How the stand-in server protects a block. */
	public void protect(Block block, String owner, String password) {
		protections.put(block, new Protection(owner, password.isEmpty() ? "" : encrypt(password)));
	}

	public Protection findProtection(Block block) {
		return protections.get(block);
	}

	public boolean canAccessProtection(Player player, Block block) {
		Protection protection = findProtection(block);
		return player != null && protection != null && player.getName().equals(protection.owner());
	}

	public String encrypt(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
