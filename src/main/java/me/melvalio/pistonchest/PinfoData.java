/*
 * Wraps a PistonInfo as Bukkit metadata owned by this plugin. value returns the wrapped record and
 * asString gives its text form, while the numeric conversions return fixed values.
 */
package me.melvalio.pistonchest;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class PinfoData implements MetadataValue{
	private PistonInfo p_info;
	
	public PinfoData(PistonInfo p){
		p_info = p;
	}
	
	public PistonInfo value(){ return p_info; }

	public int asInt() {return 0;}
	public float asFloat() { return 0; }
	public double asDouble() { return 0; }
	public long asLong() { return 0; }
	public short asShort() { return 0; }
	public byte asByte() { return 0; }
	public boolean asBoolean() { return true; }
	public String asString() { return p_info.toString(); }

	public Plugin getOwningPlugin() { return PistonChest.getInstance(); }

	public void invalidate() {}
	
}
