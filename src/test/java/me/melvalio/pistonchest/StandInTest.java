package me.melvalio.pistonchest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;

import standin.StandInServer;

/**
 * Runs the stand-in server, which loads PistonChest from the class path's plugin.yml, in the
 * working directory (target/run) and feeds it lines as a person would.
 */
public abstract class StandInTest {
	static final File DATA = new File("plugins/PistonChest");
	static final String DB = "jdbc:sqlite:plugins/PistonChest/pistonchest.db";
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private StandInServer server;

	/** Starts on an empty data folder. */
	protected void start(String... protections) throws Exception {
		wipe();
		resume(protections);
	}

	protected static void wipe() throws IOException {
		if (DATA.exists()) try (Stream<Path> files = Files.walk(DATA.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Starts on the data folder as it is. */
	protected void resume(String... protections) throws Exception {
		stop();
		server = new StandInServer(new PrintStream(bytes, true, UTF_8), protections);
	}

	/** Writes plugins/PistonChest/config.yml, for a later /pcreload. */
	protected static void config(String yaml) throws IOException {
		Files.writeString(new File(DATA, "config.yml").toPath(), yaml);
	}

	/** Carries out the lines; returns all printed since the last call. */
	protected String run(String lines) {
		if (!lines.isEmpty()) for (String line : lines.split("\n")) server.line(line);
		String out = bytes.toString(UTF_8);
		bytes.reset();
		return out;
	}

	@After
	public void stop() {
		if (server != null) server.stop();
		server = null;
	}

	/** alice places an east-facing piston at 0 64 0 and gives it the abilities. */
	protected static String piston(String type, String... abilities) {
		StringBuilder lines = new StringBuilder("join alice\nplace alice 0 64 0 " + type + " 5\n");
		for (String a : abilities) lines.append("cmd alice pcability add " + a + "\nleft alice 0 64 0\n");
		return lines.toString();
	}

	/** The pushes of the piston at 0 Y 0 with the block in front set to the material first. */
	protected static String push(int y, String... blocks) {
		StringBuilder lines = new StringBuilder();
		for (String b : blocks) lines.append("set 1 " + y + " 0 " + b + "\npower 0 " + y + " 0\nunpower 0 " + y + " 0\n");
		return lines.toString();
	}

	protected static void assertInOrder(String out, String... parts) {
		int at = 0;
		for (String part : parts) {
			at = out.indexOf(part, at);
			assertTrue("missing in order: " + part + "\n" + out, at >= 0);
			at += part.length();
		}
	}

	protected static String query(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(DB); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
