/*
 * Builds a database in the layout from before 1.8, where a piston's abilities were a comma list in
 * pistons.settings. It then starts the plug-in on it twice, to check that it is migrated on the
 * first start only.
 */
package me.melvalio.pistonchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

public class UpgradeTest extends StandInTest {
	@Test
	public void aDatabaseFromBefore18IsMigratedOnce() throws Exception {
		wipe();
		DATA.mkdirs();
		try (Connection c = DriverManager.getConnection(DB); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE pistons (piston_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, player_name VARCHAR(20), password VARCHAR(100), location_x INTEGER NOT NULL DEFAULT 0, "
					+ "location_y INTEGER NOT NULL DEFAULT 0, location_z INTEGER NOT NULL DEFAULT 0, world VARCHAR(100), settings VARCHAR(500))");
			s.execute("CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, player_name VARCHAR(20) NOT NULL, event_name VARCHAR(20) NOT NULL, event_value VARCHAR(100))");
			s.execute("INSERT INTO pistons (player_name, location_x, location_y, location_z, world, settings) VALUES "
					+ "('alice', 0, 64, 0, 'world', NULL), ('alice', 0, 64, 2, 'world', 'chest_access,super_push'), ('alice', 0, 64, 4, 'world', 'mob_spawner')");
		}
		// resume() keeps the data folder, where start() would wipe the hand-made database.
		resume();
		String out = run("join alice\nset 0 64 2 PISTON_BASE 5\nset 0 64 4 PISTON_BASE 5\ncmd alice pcdetails\nleft alice 0 64 2\ncmd alice pcdetails\nleft alice 0 64 4\n");
		assertTrue(out.contains("[PistonChest] Update to 1.8 Complete"));
		// The text after the last Abilities: belongs to the piston at 0 64 4.
		String second = out.substring(out.lastIndexOf("Abilities:"));
		assertTrue(out.contains("CHEST ACCESS") && out.contains("SUPER PUSH") && second.contains("MOB SPAWNER") && !second.contains("CHEST ACCESS"));
		resume();
		assertFalse(run("").contains("Updating"));
		// Migrating once leaves exactly one version row.
		assertEquals("1", query("select count(*) from pistonchest"));
	}
}
