/*
 * Checks the plug-in's lifecycle and chat commands: start-up log lines, the SQLite tables and
 * version row, reload and the console's refusals, then each piston command. Most commands only
 * name their piston through the left click that follows them, so the scripts pair each cmd line
 * with a left line.
 */
package me.melvalio.pistonchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class CommandsTest extends StandInTest {
	@Test
	public void startSetsUpConfigAndDatabaseAndStopClosesThem() throws Exception {
		start();
		// run("") feeds no lines and only returns what start-up printed.
		assertInOrder(run(""), "Enabling PistonChest v1.8", "[PistonChest] Database Created.", "[PistonChest] Connected to DB");
		assertTrue(new File(DATA, "config.yml").exists());
		// All four tables must exist, so the count is exactly 4.
		assertEquals("4", query("select count(*) from sqlite_master where name in ('pistons', 'events', 'piston_abilities', 'pistonchest')"));
		assertEquals("1.8", query("select version from pistonchest"));
		stop();
		// stop() prints into the same buffer, so the next run("") returns the shutdown line.
		assertTrue(run("").contains("[PistonChest] Shutting down Database"));
	}

	@Test
	public void reloadReadsTheChangedConfigAndTheConsoleIsNoPlayer() throws Exception {
		start();
		String click = "hold alice BLAZE_ROD\nright alice 0 64 0\n";
		assertFalse(run("join alice\nset 0 64 0 PISTON_BASE 5\n" + click).contains("[alice]"));
		// Before the reload the BLAZE_ROD right click prints nothing to alice; after it, the same
		// click registers the piston. config() alone changes nothing until pcreload.
		config("menu:\n  opens_with: BLAZE_ROD\n");
		assertInOrder(run("cmd console pcreload\ncmd console pcregister\n" + click),
				"[console] PistonChest config successfully reloaded!", "[console] Error you must be a player to use this command!", "[alice] Piston registered to you.");
	}

	@Test
	public void registerAndUnregisterTakeEffectOnTheClickedPiston() throws Exception {
		start();
		String register = "cmd alice pcregister\nleft alice 0 64 0\n", unregister = "cmd alice pcunregister\nleft alice 0 64 0\n";
		// Each second attempt fails: registering twice, and unregistering a piston that is no
		// longer registered.
		assertInOrder(run("join alice\nset 0 64 0 PISTON_BASE 5\n" + register + register + unregister + unregister),
				"Piston successfully registered!", "Error Piston already registered!", "Successfully unregistered that piston!", "Error that piston is not registered!");
	}

	@Test
	public void passwordIsSetOnClickAndNeedsAWord() throws Exception {
		start();
		String details = "cmd alice pcdetails\nleft alice 0 64 0\n";
		// pcpassword without a word fails at once, with no click.
		assertInOrder(run(piston("PISTON_BASE") + details + "cmd alice pcpassword secret\nleft alice 0 64 0\n" + details + "cmd alice pcpassword\n"),
				"Password Set: FALSE", "Piston password successfully set!", "Password Set: TRUE", "No password entered!");
	}

	@Test
	public void abilityCommandListsHelpsAndChangesAbilities() throws Exception {
		start();
		String out = run(piston("PISTON_BASE", "chest_access", "super_push") + "cmd alice pcability remove chest_access\nleft alice 0 64 0\n"
				+ "cmd alice pcability list\ncmd alice pcability\ncmd alice pcability add nosuch\ncmd alice pcdetails\nleft alice 0 64 0\n");
		assertInOrder(out, "'chest_access' successfully added!", "'super_push' successfully added!", "'chest_access' successfully removed!",
				"mob_spawner: ", "/pcability <add/remove/list>", "Error: That ability is unknown!", "Abilities:", "SUPER PUSH");
		assertFalse(out.contains("CHEST ACCESS"));
		// With require_items on, even the piston's owner may not list abilities by command.
		config("menu:\n  require_items: true\n");
		assertTrue(run("cmd console pcreload\ncmd alice pcability list\n").contains("[alice] You do not have permission to do this"));
	}

	@Test
	public void detailsShowTheOwnerOrNobody() throws Exception {
		start();
		String details = "cmd alice pcdetails\nleft alice 0 64 0\n";
		assertInOrder(run("join alice\nset 0 64 0 PISTON_BASE 5\n" + details + "cmd alice pcregister\nleft alice 0 64 0\n" + details),
				"That piston does not belong to anybody...", "Owner: alice", "Abilities:", "NONE");
	}

	@Test
	public void placingRegistersAndOnlyTheOwnerBreaks() throws Exception {
		start();
		assertInOrder(run("join alice\njoin bob\nplace alice 0 64 0 PISTON_BASE 5\nbreak bob 0 64 0\nshow 0 64 0\n"),
				"[bob] Error that piston does not belong to you!", "0 64 0: PISTON_BASE 5");
		// Placing, unlike set, stores alice as the owner in the pistons table.
		assertEquals("alice", query("select player_name from pistons"));
		// The plug-in leaves no statement open that would keep others from writing.
		try (Connection c = DriverManager.getConnection(DB)) {
			c.createStatement().execute("update pistons set password = null");
		}
		assertTrue(run("break alice 0 64 0\nshow 0 64 0\n").contains("0 64 0: AIR 0"));
		// The owner's break removes both the block and its row.
		assertEquals("0", query("select count(*) from pistons"));
	}
}
