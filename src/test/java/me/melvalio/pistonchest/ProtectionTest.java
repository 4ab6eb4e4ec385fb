/*
 * Checks chest_access against the three chest protection plug-ins, each loaded by the name given
 * to start(). The pushes go through PUSH, and every expected chest line matches one PUSH, in
 * order.
 */
package me.melvalio.pistonchest;

import org.junit.Test;

public class ProtectionTest extends StandInTest {
	/** A new, empty chest each time. */
	private static final String PUSH = "set 2 64 0 CHEST\n" + push(64, "STONE") + "show 2 64 0\n";

	@Test
	public void lwcLetsInTheOwnersPistonWithThePassword() throws Exception {
		start("LWC");
		// bob's piston, with the same password, fills the unprotected chest at 2 66 0. Once alice
		// protects that chest, the next stone is refused and the count stays at x1.
		String bob = "join bob\nplace bob 0 66 0 PISTON_BASE 5\ncmd bob pcability add chest_access\nleft bob 0 66 0\ncmd bob pcpassword secret\nleft bob 0 66 0\n"
				+ "set 2 66 0 CHEST\n" + push(66, "STONE") + "show 2 66 0\nlwc 2 66 0 alice secret\n" + push(66, "STONE") + "show 2 66 0\n";
		assertInOrder(run(piston("PISTON_BASE", "chest_access") + "lwc 2 64 0 alice secret\n" + PUSH + "cmd alice pcpassword secret\nleft alice 0 64 0\n" + PUSH + bob),
				"2 64 0: CHEST 0 []", "2 64 0: CHEST 0 [STONE x1]", "2 66 0: CHEST 0 [STONE x1]", "2 66 0: CHEST 0 [STONE x1]");
	}

	@Test
	public void locketteLetsInPistonsOfThePlayerOnThePrivateSign() throws Exception {
		start("Lockette");
		// Sign lines are split at |. The [Private] sign names bob in the second push only, which
		// leaves the chest empty.
		assertInOrder(run(piston("PISTON_BASE", "chest_access") + "sign 2 64 1 Welcome|home\n" + PUSH + "sign 2 64 1 [Private]|bob\n" + PUSH
				+ "sign 2 64 -1 [More Users]|alice\n" + PUSH + "sign 2 64 -1 [More Users]|[Everyone]\n" + PUSH
				+ "sign 2 64 1 [Private]|alice\n" + PUSH + "sign 2 64 -1 [More Users]|carol\n" + PUSH
				+ "set 2 64 -1 AIR\nsign 2 64 1 [More Users]|carol\nsign 2 64 -1 [Private]|alice\n" + PUSH),
				"2 64 0: CHEST 0 [STONE x1]", "2 64 0: CHEST 0 []", "2 64 0: CHEST 0 [STONE x1]", "2 64 0: CHEST 0 [STONE x1]",
				"2 64 0: CHEST 0 [STONE x1]", "2 64 0: CHEST 0 [STONE x1]", "2 64 0: CHEST 0 []");
	}

	@Test
	public void secureChestsLetsInOnlyTheLockOwnersPistons() throws Exception {
		start("SecureChests");
		assertInOrder(run(piston("PISTON_BASE", "chest_access") + "lock 2 64 0 bob\n" + PUSH + "lock 2 64 0 alice\n" + PUSH),
				"2 64 0: CHEST 0 []", "2 64 0: CHEST 0 [STONE x1]");
	}
}
