package me.melvalio.pistonchest;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Metadata wrapper carrying a player's pending CommandEvent and its text value, such as
 * "add,chest_access" or an encrypted password. The numeric accessors always return 0 and
 * asBoolean always returns true.
 */
public class CommandData implements MetadataValue{
	private CommandEvent event;
	private String value;
	
	public CommandData(CommandEvent event){
		this(event, "");
	}
	
	public CommandData(CommandEvent event, String value){
		this.event = event;
		this.value = value;
	}
	
	public void setValue(String value){ this.value = value; }
	
	public CommandEvent value(){ return event; }

	public int asInt() {return 0;}
	public float asFloat() { return 0; }
	public double asDouble() { return 0; }
	public long asLong() { return 0; }
	public short asShort() { return 0; }
	public byte asByte() { return 0; }
	public boolean asBoolean() { return true; }
	public String asString() { return value; }

	public Plugin getOwningPlugin() { return PistonChest.getInstance(); }

	public void invalidate() {}
	
}
