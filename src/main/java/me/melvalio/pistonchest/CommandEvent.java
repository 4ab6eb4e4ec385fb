/*
 * Names the kinds of pending command event a player can have stored, each tied to the lowercase
 * string written to the events table.
 */
package me.melvalio.pistonchest;

import java.util.logging.Logger;

public enum CommandEvent {
	SET_PASSWORD("set_password"),
	REGISTER("register"),
	UNREGISTER("unregister"),
	GIVE("give"),
	ABILITY("ability"),
	DETAILS("details"),
	INVENTORY_OPEN("inventory_open");
	private static final Logger logger = Logger.getLogger("Minecraft");
	private String event;
	
	private CommandEvent(String event){
		this.event = event;
	}
	
	/**
	 * Matches the stored string ignoring case; null or an unknown string gives null.
	 */
	public static CommandEvent getEvent(String event){
		if (event!=null) for(CommandEvent e : values())
		if (event.equalsIgnoreCase(e.event)) return e;
		return null;
	}
	
	public String toString(){
		return event;
	}
}
