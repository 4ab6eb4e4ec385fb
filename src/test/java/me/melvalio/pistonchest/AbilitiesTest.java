/*
 * Exercises each piston ability end to end: every test starts from an empty data folder, scripts
 * alice's east-facing piston at 0 64 0 with piston() and push(), and checks what the world prints.
 * assertInOrder needs each expected piece after the end of the one before, so the order of show
 * and entities lines fixes the order of the expected strings.
 */
package me.melvalio.pistonchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AbilitiesTest extends StandInTest {
	@Test
	public void chestAccessPushesBlocksItemsAndMobsIntoContainers() throws Exception {
		start();
		// Blocks, then the coal item and the pig with AIR in front, go into the chest two blocks
		// east. The pig turns up there as MONSTER_EGG:4, the CROPS push is refused and the arrow
		// stays outside.
		String out = run(piston("PISTON_BASE", "chest_access") + "set 2 64 0 CHEST\n" + push(64, "WOOL 14", "SUGAR_CANE_BLOCK")
				+ "item 1 64 0 COAL 3\nmob 1 64 0 PIG\nmob 1 64 0 ARROW\n" + push(64, "AIR", "CROPS") + "show 1 64 0\nshow 2 64 0\nentities\n"
				+ "set 2 64 0 HOPPER\n" + push(64, "SAND") + "set 2 64 0 DISPENSER\n" + push(64, "SAND") + "set 2 64 0 FURNACE\n" + push(64, "SAND")
				+ "show 2 64 0\n");
		assertInOrder(out, "1 64 0: CROPS 0", "2 64 0: CHEST 0 [WOOL:14 x1, SUGAR_CANE x1, COAL x3, MONSTER_EGG:4 x1]", "ARROW at");
		assertFalse(out.contains("PIG at"));
		assertTrue(out.contains("2 64 0: FURNACE 0 [SAND x1]"));
		assertFalse(out.contains("HOPPER 0 []") || out.contains("DISPENSER 0 []"));
	}

	@Test
	public void fullChestsPlayersAndPistonsWithoutTheAbilityAreLeftAlone() throws Exception {
		start();
		// The chest at 1 64 0 is two blocks ahead of this piston, and alice, at 0.50 64.00 0.50,
		// stands in the cell between. 1728 STONE is 27 slots of 64, a full chest, so the
		// cobblestone stays at 0 64 0. The piston placed at 0 66 0 and the one only set at 0 68 0
		// have no ability.
		String out = run("join alice\nplace alice -1 64 0 PISTON_BASE 5\ncmd alice pcability add chest_access\nleft alice -1 64 0\nset 1 64 0 CHEST\n"
				+ "power -1 64 0\nunpower -1 64 0\nentities\nfill 1 64 0 STONE 1728\nset 0 64 0 COBBLESTONE\npower -1 64 0\nshow 0 64 0\nshow -1 64 0\n"
				+ "place alice 0 66 0 PISTON_BASE 5\nset 0 68 0 PISTON_BASE 5\nset 2 66 0 CHEST\nset 2 68 0 CHEST\n" + push(66, "STONE") + push(68, "STONE")
				+ "show 2 66 0\nshow 2 68 0\n");
		assertInOrder(out, "PLAYER alice at 0.50 64.00 0.50", "0 64 0: COBBLESTONE 0", "-1 64 0: PISTON_BASE 5", "2 66 0: CHEST 0 []", "2 68 0: CHEST 0 []");
	}

	@Test
	public void disabledBlocksAndMobsStayOut() throws Exception {
		start();
		config("disabled: [STONE, PIG]\n");
		// The new config only counts after the pcreload at the head of the script.
		String out = run("cmd console pcreload\n" + piston("PISTON_BASE", "chest_access") + "set 2 64 0 CHEST\nmob 1 64 0 PIG\n" + push(64, "STONE")
				+ "show 1 64 0\n" + push(64, "COBBLESTONE") + "show 2 64 0\nentities\n");
		assertInOrder(out, "1 64 0: STONE 0", "2 64 0: CHEST 0 [COBBLESTONE x1]", "PIG at");
	}

	@Test
	public void recordsPlayInJukeboxesAndStickyPistonsEjectThem() throws Exception {
		start();
		String out = run(piston("PISTON_STICKY_BASE", "chest_access") + "set 2 64 0 JUKEBOX\n" + push(64, "STONE") + "show 1 64 0\nshow 2 64 0\n"
				+ "set 1 64 0 AIR\nitem 1 64 0 GOLD_RECORD\npower 0 64 0\nshow 2 64 0\nunpower 0 64 0\nshow 2 64 0\nentities\n");
		// The ejected record drops at 2.50 65.00 0.50, the centre of the jukebox's top face (2 +
		// 0.5, 64 + 1, 0 + 0.5).
		assertInOrder(out, "1 64 0: STONE 0", "2 64 0: JUKEBOX 0 playing AIR", "2 64 0: JUKEBOX 0 playing GOLD_RECORD",
				"2 64 0: JUKEBOX 0 playing AIR", "DROPPED_ITEM GOLD_RECORD x1 at 2.50 65.00 0.50");
	}

	@Test
	public void superPushFlingsTheBlockAndItemsWithObsidianPower() throws Exception {
		start();
		String out = run(piston("PISTON_BASE", "super_push") + "set 0 64 -1 OBSIDIAN\nset 0 64 1 OBSIDIAN\nset 1 64 0 STONE\nitem 1 64 0 COAL\n"
				+ "power 0 64 0\nshow 1 64 0\nentities\n");
		// The item starts at its block's centre, 1.50 64.50 0.50, and the falling block at the
		// corner 1.00 64.00 0.00; both move 0.75 east and 0.10 up.
		assertInOrder(out, "1 64 0: AIR 0", "DROPPED_ITEM COAL x1 at 1.50 64.50 0.50 moving 0.75 0.10 0.00",
				"FALLING_BLOCK STONE at 1.00 64.00 0.00 moving 0.75 0.10 0.00");
	}

	@Test
	public void superPushWithChestAccessStoresWhatReachesAChest() throws Exception {
		start();
		// Blocks flung south at the same time far from the chest stay out of it and keep flying.
		StringBuilder far = new StringBuilder();
		for (int x = 20; x <= 80; x += 20) {
			far.append("place alice " + x + " 64 0 PISTON_BASE 3\nset " + x + " 64 1 SAND\n");
			for (String a : new String[] { "super_push", "chest_access" }) far.append("cmd alice pcability add " + a + "\nleft alice " + x + " 64 0\n");
			far.append("power " + x + " 64 0\n");
		}
		// The far pistons come after piston(), whose join alice line they need. tick 10 gives the
		// flung wool ten ticks to cover the three blocks from 1 64 0 to the chest at 4 64 0.
		String out = run(piston("PISTON_BASE", "super_push", "chest_access") + far + "set 1 64 0 WOOL 14\nset 4 64 0 CHEST\npower 0 64 0\ntick 10\nshow 4 64 0\nentities\n");
		assertTrue(out.contains("4 64 0: CHEST 0 [WOOL:14 x1]\n"));
		assertFalse(out.contains("FALLING_BLOCK WOOL"));
		// With limit -1 split keeps trailing pieces, so pieces minus one counts the occurrences:
		// four flying SAND blocks, one per far piston, give five pieces.
		assertEquals(4, out.split("FALLING_BLOCK SAND", -1).length - 1);
	}

	@Test
	public void chestDispenserPushesItemsFromTheContainerBehind() throws Exception {
		start();
		// The chest behind holds STONE then COAL, taken in that order. Without obsidian the flung
		// COAL moves 0.50 east and 0.20 up.
		String out = run(piston("PISTON_BASE", "chest_dispenser") + "set -1 64 0 CHEST\nfill -1 64 0 STONE 1\nfill -1 64 0 COAL 1\n"
				+ "power 0 64 0\nunpower 0 64 0\nshow 1 64 0\ncmd alice pcability add super_push\nleft alice 0 64 0\n" + push(64, "AIR") + "entities\n"
				+ "cmd alice pcability add chest_access\nleft alice 0 64 0\nfill -1 64 0 SAND 1\nset 2 64 0 CHEST\n" + push(64, "AIR") + "show 1 64 0\nshow 2 64 0\n"
				// A full chest ahead leaves the block in front.
				+ "fill -1 64 0 STONE 1\nfill 2 64 0 COAL 1728\n" + push(64, "AIR") + "show 1 64 0\n");
		assertInOrder(out, "1 64 0: STONE 0", "DROPPED_ITEM COAL x1 at 1.50 64.50 0.50 moving 0.50 0.20 0.00", "1 64 0: AIR 0", "2 64 0: CHEST 0 [SAND x1]",
				"1 64 0: STONE 0");
	}

	@Test
	public void stickyRetractPullsOutOfTheChestAhead() throws Exception {
		start();
		String out = run(piston("PISTON_STICKY_BASE", "chest_access") + "set 2 64 0 CHEST\nfill 2 64 0 WOOL:14 1\nfill 2 64 0 COAL:200 1\n"
				+ "power 0 64 0\nunpower 0 64 0\nshow 0 64 0\nshow 1 64 0\n" + push(64, "AIR") + "entities\n"
				+ "cmd alice pcability add chest_dispenser\nleft alice 0 64 0\nset -1 64 0 CHEST\nfill 2 64 0 SAND 1\n" + push(64, "AIR") + "show -1 64 0\n"
				+ "set -1 64 0 CHEST\nset 2 64 0 COBBLESTONE\n" + push(64, "AIR") + "show 2 64 0\nshow -1 64 0\n"
				// With the container behind full, the block and the item stay where they were.
				+ "set -1 64 0 CHEST\nfill -1 64 0 STONE 1728\nset 2 64 0 COBBLESTONE\n" + push(64, "AIR") + "show 2 64 0\n"
				+ "set 2 64 0 CHEST\nfill 2 64 0 SAND 1\n" + push(64, "AIR") + "show 2 64 0\n");
		// The last chest ahead keeps its SAND and gains a STONE, listed after it, from the chest
		// behind.
		assertInOrder(out, "0 64 0: PISTON_STICKY_BASE 5", "1 64 0: WOOL 14", "DROPPED_ITEM COAL:200 x1 at 1.50 64.50 0.50",
				"-1 64 0: CHEST 0 [SAND x1]", "2 64 0: AIR 0", "-1 64 0: CHEST 0 [COBBLESTONE x1]", "2 64 0: COBBLESTONE 0", "2 64 0: CHEST 0 [SAND x1, STONE x1]");
	}

	@Test
	public void pushingTowardASpawnerSpawnsItsMobOnTop() throws Exception {
		start();
		assertTrue(run(piston("PISTON_BASE", "mob_spawner") + "set 2 64 0 MOB_SPAWNER\n" + push(64, "STONE") + "entities\n").contains("PIG at 2.00 65.00 0.00"));
	}
}
