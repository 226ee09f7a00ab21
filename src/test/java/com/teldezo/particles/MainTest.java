/*
 * Drives the particles plug-in end to end through StandInServer and checks the exact lines it
 * prints. Each test gets a fresh server, which loads the plug-in from plugin.yml and enables it,
 * plus a non-op player named Alice standing at 0, 64, 0 in world. The helpers run a command or
 * advance ticks and return only the output lines that action added, so each assertion compares
 * whole replies and particle spawns in order.
 */
package com.teldezo.particles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class MainTest {
	/**
	 * The line one default trail particle prints: Alice's world and position, count 1, and red
	 * dust of size 2.0.
	 */
	static final String RED_DUST = "[world] REDSTONE 0.0 64.0 0.0 x1 dust 255,0,0 size 2.0";
	StandInServer server;
	Player alice;

	@BeforeEach
	void load() throws ReflectiveOperationException {
		// Passing the test class loader lets the server find plugin.yml and the main class on the
		// test classpath; the load banner is printed here, before any test body runs.
		server = new StandInServer(getClass().getClassLoader());
		alice = server.join("Alice", false);
	}

	List<String> run(CommandSender sender, String line) {
		return after(() -> server.dispatch(sender, line));
	}

	List<String> tick(int count) {
		return after(() -> server.tick(count));
	}

	/**
	 * Slices the shared output list from its size before the action: with 3 lines and an action
	 * adding 2, it returns subList(3, 5). The copy matters because a subList view fails once the
	 * list grows again.
	 */
	List<String> after(Runnable action) {
		int from = server.output.size();
		action.run();
		return new ArrayList<>(server.output.subList(from, server.output.size()));
	}

	/**
	 * Expected shape of a refused command: the reason, then the pointer to help, both addressed to
	 * the sender.
	 */
	static List<String> refused(String name, String message) {
		return List.of("[" + name + "] [PARTICLES] " + message, "[" + name + "] See /particles help for how to use /particles.");
	}

	@Test
	void loadsThroughPluginYmlAndLogsBothBanners() {
		assertTrue(server.output.contains("[INFO] @@@    LOADED ROBIN'S PARTICLES PLUGIN    @@@"));
		assertTrue(after(server::stop).contains("[INFO] @@@   UNLOADED ROBIN'S PARTICLES PLUGIN   @@@"));
	}

	@Test
	void onStartsARedTrailAfterFiveTicksThatFollowsThePlayer() {
		assertEquals(List.of("[Alice] [PARTICLES] Particles enabled."), run(alice, "particles on"));
		// The trail first appears on the fifth tick after enabling and then spawns once every
		// tick.
		assertEquals(List.of(), tick(4));
		assertEquals(List.of(RED_DUST), tick(1));
		server.move("Alice", 1, 2, 3, "nether");
		assertEquals(List.of("[nether] REDSTONE 1.0 2.0 3.0 x1 dust 255,0,0 size 2.0"), tick(1));
		// A second on is refused and does not start a second trail, so a tick still yields exactly
		// one line.
		assertEquals(refused("Alice", "Your particles already enabled."), run(alice, "particles on"));
		assertEquals(1, tick(1).size());
	}

	@Test
	void offAndQuitEndTheTrail() {
		run(alice, "particles on");
		tick(5);
		assertEquals(List.of("[Alice] [PARTICLES] Particles disabled."), run(alice, "particles off"));
		assertEquals(List.of(), tick(1));
		run(alice, "particles on");
		tick(5);
		server.quit("Alice");
		assertEquals(List.of(), tick(1));
	}

	@Test
	void colourChangesTheDustAndRejectsBadValues() {
		assertEquals(List.of("[Alice] [PARTICLES] Colour changed."), run(alice, "particles colour 0 128 255"));
		// Components above 255, below 0, non-numeric, or fewer than three are all refused.
		assertEquals(refused("Alice", "Incorrect usage."), run(alice, "particles colour 0 256 0"));
		assertEquals(refused("Alice", "Incorrect usage."), run(alice, "particles colour 0 -1 0"));
		assertEquals(refused("Alice", "Incorrect usage."), run(alice, "particles colour red 0 0"));
		assertEquals(refused("Alice", "Incorrect usage."), run(alice, "particles colour 0 0"));
		run(alice, "particles on");
		// A colour set while the trail is off is used once it starts.
		assertEquals(List.of("[world] REDSTONE 0.0 64.0 0.0 x1 dust 0,128,255 size 2.0"), tick(5));
	}

	@Test
	void typeTakesAnyCaseAndFallsBackToRedstone() {
		assertEquals(List.of("[Alice] [PARTICLES] Set particle type to: Heart."), run(alice, "particles type HeArT"));
		run(alice, "particles on");
		assertEquals(List.of("[world] HEART 0.0 64.0 0.0 x1"), tick(5));
		// An unknown type is not refused: the trail resets to redstone and the reply says so.
		assertEquals(List.of("[Alice] [PARTICLES] Invalid particle type. Set particle type back to: Redstone."), run(alice, "particles type smoke"));
		assertEquals(List.of(RED_DUST), tick(1));
		assertEquals(refused("Alice", "Incorrect usage or permissions."), run(alice, "particles type"));
	}

	@Test
	void typesAndHelpList() {
		assertEquals(List.of("[Alice] [PARTICLES] Types of particles: Crit, note, heart, redstone, spell, and enchantment."), run(alice, "particles types"));
		List<String> help = run(alice, "particles help");
		assertEquals("[Alice] [PARTICLES] Particles' Help Menu:", help.get(0));
		assertEquals(8, help.size());
	}

	@Test
	void playerChangesAnotherPlayersTrail() {
		CommandSender console = server.console;
		// The console may edit another player's trail, and the target name matches in any case, as
		// ALICE shows below.
		assertEquals(List.of("[CONSOLE] [PARTICLES] Changed Alice's trail colour."), run(console, "particles player alice colour 0 0 255"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice colour 0 0 256"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice colour 0 0 x"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice colour 0 0"));
		assertEquals(List.of("[CONSOLE] [PARTICLES] Enabled Alice's trail."), run(console, "particles player ALICE on"));
		assertEquals(refused("CONSOLE", "Alice's Particles are already enabled."), run(console, "particles player alice on"));
		assertEquals(List.of("[world] REDSTONE 0.0 64.0 0.0 x1 dust 0,0,255 size 2.0"), tick(5));
		// Changing world and type while the timer runs takes effect on the very next tick.
		server.move("Alice", 0, 64, 0, "nether");
		run(console, "particles player alice type crit");
		assertEquals(List.of("[nether] CRIT 0.0 64.0 0.0 x1"), tick(1));
		assertEquals(List.of("[CONSOLE] [PARTICLES] Disabled Alice's trail."), run(console, "particles player alice off"));
		assertEquals(List.of(), tick(1));
		// An offline target, an unknown action or a missing argument each give the plain usage
		// refusal.
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player bob on"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice jump"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice"));
		assertEquals(refused("CONSOLE", "Incorrect usage."), run(console, "particles player alice type"));
		// An op player may use the player subcommand, which Alice is refused below.
		Player op = server.join("Bob", true);
		assertEquals(List.of("[Bob] [PARTICLES] Enabled Alice's trail."), run(op, "particles player alice on"));
	}

	@Test
	void guardsRefuseWhatTheSenderMayNotDo() {
		assertEquals(refused("Alice", "Incorrect usage."), run(alice, "particles"));
		// The console may not run the commands that act on the sender's own trail.
		assertEquals(refused("CONSOLE", "Incorrect usage. Command is for player usage only."), run(server.console, "particles on"));
		assertEquals(refused("Alice", "Incorrect usage or permissions."), run(alice, "particles player alice on"));
	}
}
