/*
 * Checks the abilities menu that opens when a piston is right-clicked with the menu item. OPEN
 * registers the unowned piston to alice while she holds a STICK and opens the menu, and DETAILS
 * empties her hand before reading the piston's abilities. Each menu line prints a slot as its
 * number, item and coloured name.
 */
package me.melvalio.pistonchest;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenuTest extends StandInTest {
	private static final String OPEN = "join alice\nhold alice STICK\nset 0 64 0 PISTON_BASE 5\nright alice 0 64 0\n";
	private static final String DETAILS = "hold alice nothing\ncmd alice pcdetails\nleft alice 0 64 0\n";

	@Test
	public void theMenuItemOpensTheMenuForTheOwnerOnly() throws Exception {
		start();
		assertInOrder(run(OPEN + "menu alice\njoin bob\nhold bob STICK\nright bob 0 64 0\nleft alice 0 64 0\n"),
				"[alice] Piston registered to you.", "Piston Chest Abilities", "0: IRON_INGOT x1 \"<DARK_RED>CHEST ACCESS\"",
				"3: BLAZE_ROD x1 \"<DARK_RED>MOB SPAWNER\"", "4: empty", "8: empty", "[bob] Error that piston does not belong to you!", "Owner: alice");
	}

	@Test
	public void iconClicksToggleAbilitiesForCreativePlayers() throws Exception {
		start();
		config("menu:\n  require_items: true\n");
		// Slots 0 to 3 hold the abilities that are off, in DARK_RED, and slots 5 to 8 those that
		// are on, in DARK_GREEN. Clicking slot 0 turns chest access on, slot 5 turns it off, and
		// super push moves from slot 1 to slot 6.
		String out = run("cmd console pcreload\n" + OPEN.replace("join alice", "join alice creative")
				+ "click alice 0 PICKUP_ALL\nclick alice 5 PICKUP_ONE\nclick alice 1 MOVE_TO_OTHER_INVENTORY\nmenu alice\nclose alice\n" + DETAILS);
		assertInOrder(out, "'chest_access' successfully added!", "click cancelled", "'chest_access' successfully removed!", "click cancelled",
				"'super_push' successfully added!", "click cancelled", "0: IRON_INGOT x1 \"<DARK_RED>CHEST ACCESS\"", "1: empty",
				"5: empty", "6: DIAMOND x1 \"<DARK_GREEN>SUPER PUSH\"", "Abilities:", "SUPER PUSH");
		assertFalse(out.contains("CHEST ACCESS\n"));
	}

	@Test
	public void itemModeGrantsTheAbilitiesWhoseItemsAreInTheMenuOnClose() throws Exception {
		start();
		config("menu:\n  require_items: true\n");
		// A cancelled click can still leave one item in the menu: the stack of 5 diamonds gives
		// DIAMOND x1 in slot 1, and two shift-clicks of 3 coal give one COAL x1. On close each
		// ability whose item is there is added; taking the diamond out again removes super push.
		String out = run("cmd console pcreload\n" + OPEN + "click alice 0 PLACE_ONE IRON_INGOT\nclick alice 1 PLACE_ONE IRON_INGOT\n"
				+ "click alice 1 PLACE_ALL DIAMOND 5\nclick alice 20 MOVE_TO_OTHER_INVENTORY COAL 3\nclick alice 21 MOVE_TO_OTHER_INVENTORY COAL 3\n"
				+ "drag alice 3 30\ndrag alice 30 31\nmenu alice\nclose alice\nright alice 0 64 0\nclick alice 1 PICKUP_ALL\nclose alice\n" + DETAILS);
		assertInOrder(out, "click done", "click cancelled", "click cancelled", "click cancelled", "click cancelled", "drag cancelled", "drag done",
				"0: IRON_INGOT x1", "1: DIAMOND x1", "2: COAL x1", "3: empty", "'chest_access' successfully added!", "'super_push' successfully added!",
				"'chest_dispenser' successfully added!", "click done", "'super_push' successfully removed!", "Abilities:");
		assertFalse(out.substring(out.lastIndexOf("Abilities:")).contains("SUPER PUSH"));
	}
}
