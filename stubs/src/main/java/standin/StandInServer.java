// The stand-in server: it loads the plug-ins in plugins/ (and any plugin.yml on its own class
// path) the way a server does, after the protection stand-ins named as arguments, then carries
// out one line of standard input at a time and prints what happens. The README lists the lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import me.HAklowner.SecureChests.SecureChests;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Jukebox;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.yi.acru.bukkit.Lockette.Lockette;

import com.griefcraft.lwc.LWCPlugin;

public class StandInServer {
	private static final Logger LOG = Logger.getLogger("Minecraft");
	private static final Map<String, Class<?>> PROTECTIONS = Map.of("LWC", LWCPlugin.class, "Lockette", Lockette.class, "SecureChests", SecureChests.class);
	private final PrintStream out;
	private final Server server = new Server();
	private final World world = server.getWorld("world");
	private final CommandSender console;

	public static void main(String[] args) throws Exception {
		new StandInServer(System.out, args).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Loads and enables the named protection stand-ins, then the plug-ins; log lines go to out. */
	public StandInServer(PrintStream out, String... protections) throws Exception {
		this.out = out;
		console = message -> out.println("[console] " + ChatColor.stripColor(message));
		// Without the old and parent handlers each record is printed once, to out only, as its
		// bare message.
		for (Handler h : LOG.getHandlers()) LOG.removeHandler(h);
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) { out.println(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		ClassLoader own = getClass().getClassLoader();
		for (String name : protections) {
			if (!PROTECTIONS.containsKey(name)) throw new IllegalArgumentException("no stand-in named " + name + "; there are " + PROTECTIONS.keySet());
			load(new PluginDescriptionFile(name, "0", PROTECTIONS.get(name).getName(), Set.of()), own);
		}
		for (URL yml : Collections.list(own.getResources("plugin.yml")))
			load(PluginDescriptionFile.load(yml.openStream()), own);
		// listFiles gives null when plugins/ is missing, which is read as no jars; its order is
		// unspecified, so jar load order can vary between systems.
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, own);
			// A jar without plugin.yml makes findResource return null, and the constructor then
			// fails with a NullPointerException.
			load(PluginDescriptionFile.load(loader.findResource("plugin.yml").openStream()), loader);
		}
		// All plugins are loaded before any is enabled, so each can look the others up while
		// enabling.
		for (Plugin plugin : server.getPluginManager().getPlugins()) {
			LOG.info("Enabling " + plugin.getName() + " v" + ((JavaPlugin) plugin).getDescription().getVersion());
			((JavaPlugin) plugin).setEnabled(true);
		}
	}

	private void load(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
		// The main class needs a callable no-argument constructor and must extend JavaPlugin, or
		// loading throws.
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(server, description);
		server.getPluginManager().addPlugin(plugin);
	}

	/** Carries out the lines until stop or the end, then disables every plug-in. */
	public void run(BufferedReader in) throws IOException {
		// stop() runs at end of input or on a stop line, but not when readLine throws.
		for (String text = in.readLine(); text != null && line(text); text = in.readLine()) {}
		stop();
	}

	public void stop() {
		List<Plugin> plugins = server.getPluginManager().getPlugins();
		Collections.reverse(plugins);
		for (Plugin plugin : plugins) {
			LOG.info("Disabling " + plugin.getName());
			((JavaPlugin) plugin).setEnabled(false);
			HandlerList.unregisterAll(plugin);
		}
	}

	/** Carries out one line; false for stop. */
	public boolean line(String text) {
		// Text from the first # on is dropped, even inside sign text, and words split on runs of
		// spaces: 'break bob 1 64 2 # x' gives break, bob, 1, 64, 2; a blank line gives one empty
		// word.
		String[] w = text.replaceFirst("#.*", "").trim().split(" +");
		// Missing words, bad numbers, unknown names and absent players surface as
		// RuntimeExceptions, reported below without ending the run.
		try {
			switch (w[0]) {
				case "" -> {}
				case "stop" -> { return false; }
				case "join" -> server.addPlayer(new Player(w[1], w.length > 2 && w[2].equals("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL, new Location(world, 0.5, 64, 0.5), out));
				case "hold" -> player(w[1]).setItemInHand(w[2].equals("nothing") ? null : new ItemStack(material(w[2])));
				// The word console always means the console sender, never a player of that name.
				case "cmd" -> command(w[1].equals("console") ? console : player(w[1]), w[2], Arrays.copyOfRange(w, 3, w.length));
				case "set" -> set(block(w, 1), w, 4);
				case "place" -> {
					Block b = block(w, 2);
					set(b, w, 5);
					// The block was set before the event so listeners see it; a cancelled place
					// leaves air, not what stood there before.
					if (call(new BlockPlaceEvent(b, player(w[1]))).isCancelled()) b.setType(Material.AIR);
				}
				case "break" -> {
					Block b = block(w, 2);
					if (!call(new BlockBreakEvent(b, player(w[1]))).isCancelled()) b.setType(Material.AIR);
				}
				case "left", "right" -> {
					Player p = player(w[1]);
					call(new PlayerInteractEvent(p, w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, p.getItemInHand(), block(w, 2)));
				}
				case "power" -> power(block(w, 1));
				case "unpower" -> unpower(block(w, 1));
				case "tick" -> {
					// The default count is 1; zero or a negative count runs no tick.
					for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick();
				}
				case "item" -> world.dropItem(center(w), stack(w[4], w.length > 5 ? w[5] : "1"));
				case "mob" -> world.spawnEntity(center(w), EntityType.valueOf(w[4].toUpperCase()));
				// The amount word is required, and a block state that is not an InventoryHolder
				// gives a ClassCastException.
				case "fill" -> ((InventoryHolder) block(w, 1).getState()).getInventory().addItem(stack(w[4], w[5]));
				case "sign" -> {
					Block b = block(w, 1);
					b.setType(Material.WALL_SIGN);
					// Words after the coordinates rejoin with single spaces and split at | into at
					// most four lines: 'sign 0 64 0 [Private] a|b' sets lines '[Private] a' and
					// 'b' and leaves the rest as they were.
					String[] lines = String.join(" ", Arrays.copyOfRange(w, 4, w.length)).split("\\|", 4);
					for (int i = 0; i < lines.length; i++) ((Sign) b.getState()).setLine(i, lines[i]);
				}
				// The fifth word is optional and defaults to an empty string.
				case "lwc" -> ((LWCPlugin) plugin("LWC")).getLWC().protect(block(w, 1), w[4], w.length > 5 ? w[5] : "");
				case "lock" -> ((SecureChests) plugin("SecureChests")).getLockManager().lock(block(w, 1).getLocation(), w[4], w.length > 5 && w[5].equals("public"));
				case "click" -> click(player(w[1]), Integer.parseInt(w[2]), InventoryAction.valueOf(w[3].toUpperCase()), w.length > 4 ? stack(w[4], w.length > 5 ? w[5] : "1") : null);
				case "drag" -> {
					Player p = player(w[1]);
					// Duplicate slots collapse in the set; no slot changes, and only whether a
					// listener cancelled is printed.
					Set<Integer> slots = Arrays.stream(w, 2, w.length).map(Integer::valueOf).collect(Collectors.toSet());
					out.println("drag " + (call(new InventoryDragEvent(p.getOpenInventory(), slots)).isCancelled() ? "cancelled" : "done"));
				}
				case "close" -> {
					Player p = player(w[1]);
					// Fired before closeInventory so listeners still see the inventory open.
					call(new InventoryCloseEvent(p.getOpenInventory(), p));
					p.closeInventory();
				}
				case "show" -> show(block(w, 1), w[1] + " " + w[2] + " " + w[3] + ": ");
				case "menu" -> {
					Inventory menu = Objects.requireNonNull(player(w[1]).getOpenInventory(), "no menu open");
					out.println(ChatColor.stripColor(menu.getName()));
					for (int i = 0; i < menu.getSize(); i++) {
						String item = Objects.toString(menu.getItem(i), "empty");
						// Each colour or format code is written as its name in angle brackets,
						// such as <RED>, so the output stays readable.
						for (ChatColor c : ChatColor.values()) item = item.replace(c.toString(), "<" + c.name() + ">");
						out.println(i + ": " + item);
					}
				}
				case "entities" -> {
					for (Entity e : world.getEntities()) out.println(describe(e));
				}
				default -> out.println("unknown line: " + text);
			}
		} catch (RuntimeException e) {
			out.println("error: " + e);
		}
		return true;
	}

	private <E extends Event> E call(E event) {
		server.getPluginManager().callEvent(event);
		return event;
	}

	private Plugin plugin(String name) {
		return Objects.requireNonNull(server.getPluginManager().getPlugin(name), name + " is not loaded");
	}

	private Player player(String name) {
		return Objects.requireNonNull(server.getPlayer(name), "no player " + name);
	}

	private static Material material(String name) {
		return Material.valueOf(name.toUpperCase());
	}

	/** MATERIAL or MATERIAL:DATA, the data as durability. */
	private static ItemStack stack(String spec, String amount) {
		// stack("stone:3", "5") gives 5 STONE with durability 3; text after a second colon is
		// ignored.
		String[] parts = spec.split(":");
		return new ItemStack(material(parts[0]), Integer.parseInt(amount), parts.length > 1 ? Short.parseShort(parts[1]) : 0);
	}

	private Block block(String[] w, int at) {
		return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
	}

	private Location center(String[] w) {
		// Block 1 64 2 gives 1.5 64.5 2.5, its centre.
		return block(w, 1).getLocation().add(new Vector(0.5, 0.5, 0.5));
	}

	private static void set(Block b, String[] w, int at) {
		b.setType(material(w[at]));
		if (w.length > at + 1) b.setData(Byte.parseByte(w[at + 1]));
	}

	private void command(CommandSender sender, String label, String[] args) {
		// The first plugin in load order whose description lists the label gets the command; the
		// result of onCommand is ignored.
		for (Plugin plugin : server.getPluginManager().getPlugins()) {
			JavaPlugin p = (JavaPlugin) plugin;
			if (p.getDescription().getCommands().contains(label)) {
				p.onCommand(sender, new Command(label), label, args);
				return;
			}
		}
		out.println("Unknown command: " + label);
	}

	private static boolean isPiston(Block b) {
		return b.getType() == Material.PISTON_BASE || b.getType() == Material.PISTON_STICKY_BASE;
	}

	/** The server moves no blocks: it only sets the extended flag (data 8) and tells the plug-ins. */
	private void power(Block b) {
		// Any block is marked powered and gets a physics event; only pistons go further.
		b.setPowered(true);
		BlockPhysicsEvent physics = call(new BlockPhysicsEvent(b));
		// Bit 8 of the data marks an extended piston: a retracted one whose physics event was not
		// cancelled extends, so data 2 becomes 10, with the flag set before the extend event
		// fires.
		if (isPiston(b) && (b.getData() & 8) == 0 && !physics.isCancelled()) {
			b.setData((byte) (b.getData() | 8));
			call(new BlockPistonExtendEvent(b));
		}
	}

	private void unpower(Block b) {
		b.setPowered(false);
		if (isPiston(b) && (b.getData() & 8) != 0) {
			// Retract fires while bit 8 is still set, then & 7 clears it, so 10 becomes 2; unpower
			// fires no physics event.
			call(new BlockPistonRetractEvent(b));
			b.setData((byte) (b.getData() & 7));
		}
	}

	/** A menu slot is clicked with the item on the cursor; a higher slot holds the item itself. */
	private void click(Player p, int slot, InventoryAction action, ItemStack item) {
		Inventory menu = Objects.requireNonNull(p.getOpenInventory(), "no menu open");
		// A slot at or past the menu size stands for the player's own inventory: the given item is
		// the clicked one, the cursor is empty, and no slot changes afterwards.
		boolean inMenu = slot < menu.getSize();
		InventoryClickEvent click = call(new InventoryClickEvent(menu, p, slot, action, inMenu ? menu.getItem(slot) : item, inMenu ? item : null));
		out.println("click " + (click.isCancelled() ? "cancelled" : "done"));
		if (click.isCancelled() || !inMenu) return;
		ItemStack current = menu.getItem(slot);
		switch (action) {
			case PLACE_ONE, PLACE_ALL -> {
				// The stack is read back from the event's cursor; its amount is the slot's old
				// amount plus 1 or plus the cursor's, so 3 in the slot with a cursor of 5 gives 4
				// or 8, and the cursor's material replaces the slot's.
				ItemStack put = click.getCursor().clone();
				put.setAmount((current == null ? 0 : current.getAmount()) + (action == InventoryAction.PLACE_ONE ? 1 : put.getAmount()));
				menu.setItem(slot, put);
			}
			case PICKUP_ONE -> {
				// An empty slot makes current null and this throws, which is reported as an error.
				if (current.getAmount() > 1) current.setAmount(current.getAmount() - 1);
				else menu.setItem(slot, null);
			}
			default -> menu.setItem(slot, null);
		}
	}

	private void show(Block b, String text) {
		text += b.getType() + " " + b.getData();
		BlockState state = b.getState();
		// Empty slots are left out of the listed contents.
		if (state instanceof InventoryHolder holder)
			text += " " + Arrays.stream(holder.getInventory().getContents()).filter(Objects::nonNull).toList();
		if (state instanceof Jukebox box) text += " playing " + box.getPlaying();
		if (state instanceof Sign sign) text += " " + String.join("|", sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3));
		out.println(text);
	}

	private static String describe(Entity e) {
		// Items add their stack, falling blocks their material and players their name.
		String what = e instanceof Item item ? " " + item.getItemStack() : e instanceof FallingBlock block ? " " + block.getMaterial() : e instanceof Player p ? " " + p.getName() : "";
		return e.getType() + what + " at " + e.getLocation() + " moving " + e.getVelocity();
	}
}
