/*
 * Lists the piston abilities. Each holds a two-element list made of its stored name and a
 * description, and the stored name is the key that PistonInfo and PistonDatabase use in the
 * piston_abilities table.
 */
package me.melvalio.pistonchest;

import java.util.Arrays;
import java.util.List;

public enum PistonAbility {
	CHEST_ACCESS("chest_access", "The ability to push blocks and entities into chests."),
	SUPER_PUSH("super_push", "The ability to launch blocks and entities varying distances."),
	CHEST_DISPENSER("chest_dispenser", "The ability to retrieve blocks and entities from chests."),
	MOB_SPAWNER("mob_spawner", "[STILL UNDER CONSTRUCTION] The ability to spawn mobs on Mob Spawner impact, or Monster Egg retreival");
	
	private List<String> ability;
	PistonAbility(String... ability){
		this.ability = Arrays.asList(ability);
	}
	
	/**
	 * Replaces spaces with underscores before comparing ignoring case, so "super push" finds
	 * SUPER_PUSH. Null or an unknown name gives null.
	 */
	public static PistonAbility getAbility(String ability) {
		if (ability!=null) for(PistonAbility a : values())
			if (ability.replace(" ", "_").equalsIgnoreCase(a.ability.get(0))) return a;
		return null;
	}
	
    /**
     * Unlike getAbility, does not convert spaces, so "super push" returns false while "super_push"
     * returns true.
     */
    public static boolean isAbility(String ability) {
        if (ability!=null) {
            for(PistonAbility a : values()) {
                if (ability.equalsIgnoreCase(a.ability.get(0))) return true;
            }
        }
        return false;
    }

    public String getAbilityInfo() {
        return ability.get(1);
    }
	
	public String getAbilityName() {
		return ability.get(0);
	}

    /**
     * Turns "chest_access", for example, into "CHEST ACCESS".
     */
    public String getFormattedName() {
        return getAbilityName().replace("_", " ").toUpperCase();
    }

	public String toString() {
		return this.getAbilityName();
	}
}
