/*
 * Turns registered pistons into item movers. A powered piston can push the block or entities in
 * front of it into a container two cells ahead, and a sticky piston can pull one item back out as
 * it retracts. A piston can also feed from a container behind it, fling things with a velocity
 * scaled by nearby obsidian, or trigger a mob spawner. Commands only store a pending action in
 * player metadata, and the player's next left click on a piston carries it out. Piston records
 * come from the database and are cached on the block's metadata, while the piston being edited in
 * the ability menu is cached on the player. A repeating tick task follows flung entities so they
 * can be stored when they reach a container.
 */
package me.melvalio.pistonchest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.Jukebox;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.SpawnEgg;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.mcstats.Metrics;

public class PistonChest extends JavaPlugin implements Listener {
	private static final String INVENTORY_NAME = "Piston Chest Abilities";
	private static final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Built when the plugin object is created, before onEnable runs, but its connection is opened
	 * only by setupConnection at the very end of onEnable.
	 */
	private PistonDatabase PDB = new PistonDatabase(this);
	private Integration PCI;
	/**
	 * Maps each flung entity to the velocity it had on the previous tick, so the tick task can see
	 * an axis that has just dropped to zero against a block.
	 */
	private Map<Entity, Vector> SuperEntities = new HashMap<Entity, Vector>();// list of items in a piston push
	/**
	 * Maps each flung entity to the piston block that launched it, for the access check when it
	 * reaches a container; entries are always added and removed together with SuperEntities.
	 */
	private Map<Entity, Block> EntityPistons = new HashMap<Entity, Block>();// table for matching entities and pistons for the task
	/**
	 * Scheduler id of the tracking task, kept so onDisable can cancel it.
	 */
	private int task_id = 0;

	/**
	 * Assigned in onEnable; getInstance returns null before that.
	 */
	private static PistonChest instance; // static Instance of this class

	/**
	 * Drops any pending piston action stored for this player.
	 */
	public void removePlayerCommand(Player player) {
		player.removeMetadata("pc_event", this);
	}

	//Command Response
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// The reload command is handled before the player check, so the console can use it; every
		// other command needs a player and mostly just queues an action for onPistonClick.
		String cmdname = cmd.getName();

		// reloading
		if (cmdname.equalsIgnoreCase("pcreload")) {
			reloadConfig();
			sender.sendMessage("PistonChest config successfully reloaded!");
			return true;
		}

		// only players
		if (sender instanceof Player) {
			Player player = (Player) sender;

			if (cmdname.equalsIgnoreCase("pcregister")) {
				setPlayerCommand(player, CommandEvent.REGISTER);
				sender.sendMessage(ChatColor.GREEN + "Please left click on the piston to register it as yours!");
				return true;

			} else if (cmdname.equalsIgnoreCase("pcpassword")) {
				if (args.length > 0) {
					String pass = args[0];
					// The password is passed through PCI.encrypt before it goes into the pending
					// command, so the metadata holds the encrypted form, not the typed text.
					pass = PCI.encrypt(pass);
					setPlayerCommand(player, CommandEvent.SET_PASSWORD, pass);
					sender.sendMessage(ChatColor.GREEN + "Please left click on the piston to set password!");
				} else {
					sender.sendMessage(ChatColor.RED + "No password entered!\n" + ChatColor.GOLD + "Format: /pcpassword <password>");
				}

				return true;
			} else if (cmdname.equalsIgnoreCase("pcunregister")) {
				setPlayerCommand(player, CommandEvent.UNREGISTER);
				sender.sendMessage(ChatColor.GREEN + "Please left click on the piston to unregister it!");
				return true;
			} else if (cmdname.equalsIgnoreCase("pcability")) {
				// With menu.require_items on, only creative players may use this command; everyone
				// else must put items into the piston menu instead.
				if (getConfig().getBoolean("menu.require_items") && !player.getGameMode().equals(GameMode.CREATIVE)) {
					sender.sendMessage(ChatColor.RED + "You do not have permission to do this");
				} else {
					boolean display_help = false;

					if (args.length > 0) {
						String role = args[0];
						if (role.equalsIgnoreCase("add") || role.equalsIgnoreCase("remove")) {
							if (args.length > 1) {
								String ability = args[1];

								if (PistonAbility.isAbility(ability)) {
									// Role and ability are packed into one value, for example
									// "add" and X become "add,X"; onPistonClick splits it on the
									// comma.
									setPlayerCommand(player, CommandEvent.ABILITY, role + "," + ability);
									sender.sendMessage(ChatColor.GREEN + "Please left click on your piston to assign ability!");
								} else {
									sender.sendMessage(ChatColor.RED + "Error: That ability is unknown!\n" + ChatColor.GOLD + "Type '/pcability list' for a list...");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Error format is: /pcability <" + role + "> <ability>\n");
							}
						} else if (role.equalsIgnoreCase("list")) {
							sender.sendMessage(ChatColor.GRAY + "PistonChest Ability List:");
							for (PistonAbility pa : PistonAbility.values()) {

								sender.sendMessage(ChatColor.YELLOW + pa.getAbilityName() + ChatColor.WHITE + ": " + pa.getAbilityInfo());
							}
						} else {
							display_help = true;
						}

					} else {
						display_help = true;
					}

					if (display_help)
						sender.sendMessage(
								ChatColor.GOLD + "/pcability <add/remove/list>\n\n" +
										ChatColor.GRAY + "More Info:\n" +
										ChatColor.YELLOW + "/pcability <add/remove> <ability>" + ChatColor.WHITE + ": adds or removes an ability to a piston\n" +
										ChatColor.YELLOW + "/pcability list" + ChatColor.WHITE + ": lists the abilities available\n");
				}

				return true;

			} else if (cmdname.equalsIgnoreCase("pcdetails")) {
				setPlayerCommand(player, CommandEvent.DETAILS);
				sender.sendMessage(ChatColor.GREEN + "Please left click on the piston to get the details!");
				return true;
			}
			// Returning false for an unmatched name lets Bukkit show the command's usage text.
			return false;
		} else {
			sender.sendMessage(ChatColor.RED + "Error you must be a player to use this command!");
			return true;
		}
	}

	/**
	 * Turns a config entry into a Material: spaces become underscores, a number indexes
	 * Material.values() by enum position, and anything else is looked up by uppercased name, so
	 * "iron ingot" gives IRON_INGOT and an unknown name gives null.
	 */
	private Material parseMaterial(String input) {
		input = input.replaceAll(" ", "_");
		Material m;
		try {
			// Check if ID
			int i = Integer.parseInt(input);
			m = Material.values()[i];

		} catch (NumberFormatException e) {
			// If Failed, try Name
			m = Material.getMaterial(input.toUpperCase());
		}
		return m;
	}

	/**
	 * Reparses the whole "disabled" config list on every call; entries that resolve to no material
	 * are skipped, and a match on any entry blocks the material.
	 */
	private boolean blockIsEnabled(Material b) {

		// Loop through the disabled list
		List<String> l = getConfig().getStringList("disabled");
		for (String s : l) {

			Material m = parseMaterial(s);
			if (m != null) {
				if (b.equals(m)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reads the same "disabled" list as blockIsEnabled. A number is resolved with
	 * EntityType.fromId, other text with EntityType.fromName on the uppercased entry, and
	 * unresolved entries are ignored.
	 */
	private boolean entityIsEnabled(Entity e) {

		// Loops through the disabled list
		List<String> l = getConfig().getStringList("disabled");
		for (String s : l) {

			EntityType et;
			// Try parsing ID
			try {

				int i = Integer.parseInt(s);
				et = EntityType.fromId(i);

			} catch (NumberFormatException ef) {

				et = EntityType.fromName(s.toUpperCase());
			}
			// If Find, do comparison
			if (et != null) {
				if (e.getType() == et) {
					return false;
				}
			}
		}

		return true;
	}

	// retrieve the database
	public PistonDatabase getPistonDB() {
		return PDB;
	}

	public Integration getIntegration() {
		return PCI;
	}

	public static PistonChest getInstance() {
		return instance;
	}

	/**
	 * Registers listeners, publishes the instance, writes the default config and builds the
	 * integration, then starts the one-tick tracking task, metrics and the database connection.
	 */
	public void onEnable() {

		// Set up the events
		getServer().getPluginManager().registerEvents(this, this);
		instance = this;

		// Initialize the config and add default values
		saveDefaultConfig();

		// Assign the integration
		PCI = new Integration(this);

		// scheduled task for adding entities
		task_id = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// Runs every tick. For each tracked entity it looks one cell ahead along each axis it
			// is moving on, stores the entity when a container is found, and stops tracking it
			// once it is at rest.
			public void run() {
				try {
					if (SuperEntities.size() > 0) {
						// An axis counts as moving when its speed is above this threshold, or when
						// it is exactly 0 now but was above 0.2 last tick, which catches an entity
						// that has just been stopped by a block.
						double min = 0.000005;

						Iterator<Map.Entry<Entity, Vector>> it = SuperEntities.entrySet().iterator();
						while (it.hasNext()) {

							Map.Entry<Entity, Vector> p = it.next();
							Entity e = p.getKey();
							Vector lastVelocity = p.getValue();
							Inventory chest = null;
							// Removed or dead entities and players are dropped from both maps
							// without any checks.
							if (!e.isValid() || e.getType().equals(EntityType.PLAYER)) {
								EntityPistons.remove(e);
								it.remove();
								continue;
							}
							Vector v = e.getVelocity();
							Block chestBlock = null;
							int x = 0;
							int y = 0;
							int z = 0;

							// Check each of the dimensions for a chest
							if (Math.abs(v.getX()) > min || (v.getX() == 0 && Math.abs(lastVelocity.getX()) > 0.2)) {
								x = v.getX() > 0 ? 1 : -1;
								chestBlock = e.getLocation().getBlock().getRelative(x, 0, 0);
								chest = getInventory(chestBlock);
							}
							if ((Math.abs(v.getY()) > min || (v.getY() == 0 && Math.abs(lastVelocity.getY()) > 0.2)) && chest == null) {
								y = v.getY() > 0 ? 1 : -1;
								chestBlock = e.getLocation().getBlock().getRelative(0, y, 0);
								chest = getInventory(chestBlock);
							}
							if ((Math.abs(v.getZ()) > min || (v.getZ() == 0 && Math.abs(lastVelocity.getZ()) > 0.2)) && chest == null) {
								z = v.getZ() > 0 ? 1 : -1;
								chestBlock = e.getLocation().getBlock().getRelative(0, 0, z);
								chest = getInventory(chestBlock);
							}
							// Used when two or more axes were moving and none of their single-step
							// cells held a container: the combined diagonal cell is tried last.
							if ((Math.abs(x) + Math.abs(y) + Math.abs(z)) > 1 && chest == null) {
								chestBlock = e.getLocation().getBlock().getRelative(x, y, z);
								chest = getInventory(chestBlock);
							}

							// Store or Remove the entity
							if (chest != null) {
								// Storing needs the piston that launched the entity to have access
								// to the container; when access fails, the entity stays tracked
								// and is checked again next tick.
								if (PCI.hasAccess(EntityPistons.get(e), chestBlock)) {
									storeEntity(chest, e, chestBlock);
								}

							} else if (!(Math.abs(v.getX()) > min) && !(Math.abs(v.getY()) > min) && !(Math.abs(v.getZ()) > min)) {
								EntityPistons.remove(e);
								it.remove();
							}
							// Saves this tick's velocity as the previous velocity used by the next
							// run.
							p.setValue(v);
						}
					}

				} catch (Exception e) {

				}
			}
		}, 1, 1);

		// Metrics failing to connect is only logged, and startup goes on.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
			logger.info("[PistonChest] Metrics Enabled");

		} catch (IOException e) {
			logger.info("[PistonChest] Connection to Metrics Failed");
		}
		// Remove LWC events
		try {
			// Looks up another plugin by name and removes its handlers for piston extend and
			// retract events. When the plugin is absent or the lookup fails, the exception is
			// swallowed and nothing changes.
			Plugin lwc = this.getServer().getPluginManager().getPlugin("LWC");
			if (lwc.isEnabled()) {
				BlockPistonRetractEvent.getHandlerList().unregister(lwc);
				BlockPistonExtendEvent.getHandlerList().unregister(lwc);
				logger.info("[PistonChest] Disabled LWC Piston Events.");
			}

		} catch (Exception e) {
		}

		// Start the database connection
		PDB.setupConnection();
	}

	public void onDisable() {
		// Stops the tracking task before closing the database connection it no longer uses.
		getServer().getScheduler().cancelTask(task_id);
		PDB.closeConnection();
	}

	// piston breaking event
	@EventHandler public void onPistonDestroy(BlockBreakEvent event) {
		// Only registered pistons are protected: a non-owner's break is cancelled. Otherwise the
		// extended flag is cleared, the database record is removed and the block cache is dropped.
		Block Piston = event.getBlock();
		Player player = event.getPlayer();
		if (Piston.getType().equals(Material.PISTON_BASE) || Piston.getType().equals(Material.PISTON_STICKY_BASE)) {
			PistonInfo pInfo = PDB.getPiston(Piston);

			if (pInfo != null) {
				// Check if player breaking is the owner
				if (!pInfo.belongsTo(player) && player != null) {
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "Error that piston does not belong to you!");
				} else {
					if (Piston.hasMetadata("is_extended")) {
						Piston.removeMetadata("is_extended", this);
					}
					// unregister piston
					PDB.unregisterPiston(pInfo);
					removePistonInfo(Piston);

					ItemStack ss = new ItemStack(Piston.getType());
					ItemMeta m = ss.getItemMeta();
					m.setDisplayName("Piston BLOG");
					m.addEnchant(Enchantment.OXYGEN, 1, true);

				}
			}
		}
	}

	// All inventory item clicking event
	@EventHandler public void onPistonItemClick(InventoryClickEvent event) {
		if (isPistonInventory(event.getInventory()) && getConfig().getBoolean("menu.require_items")) {

		}
	}

	// All inventory item dragging events
	@EventHandler public void onPistonItemDrag(InventoryDragEvent event) {
		// Raw slots 0 to 8 are the 9-slot menu, so any drag that touches one of them is cancelled
		// completely.
		if (isPistonInventory(event.getInventory())) {
			for (int i : event.getRawSlots()) {
				if (i < 9) {
					event.setCancelled(true);
				}
			}
		}
	}

	// Inventory Moving Event
	@EventHandler public void onPistonItemMove(InventoryClickEvent event) {
		// Has two modes. In item mode (menu.require_items on and not creative), the menu holds at
		// most one of each ability material. In every other case, all clicks are cancelled and
		// clicking an icon toggles that ability.
		InventoryAction action = event.getAction();
		int slot = event.getRawSlot();
		Inventory inv = event.getInventory();
		ItemStack stack_click = event.getCurrentItem();
		ItemStack stack_cursor = event.getCursor();

		if (isPistonInventory(inv)) {
			if (getConfig().getBoolean("menu.require_items") && !event.getWhoClicked().getGameMode().equals(GameMode.CREATIVE)) {
				// Raw slots below 9 belong to the menu; 9 and up are the player's own inventory.
				if (slot < 9) {// click in the selected area

					switch (action) {

					// Placing one item goes through unless the menu already holds that ability
					// material, which keeps one of each. Materials that are not ability materials
					// are not checked.
					case PLACE_ONE:
						if (isAbilityMaterial(stack_cursor.getType())) {
							if (inv.contains(stack_cursor.getType())) {
								event.setCancelled(true);
							}
						}
						break;

					// A full placement is replaced by adding just one item, so a cursor of 5
					// diamonds leaves 1 in the menu and 4 on the cursor.
					case PLACE_ALL:
						event.setCancelled(true);
						if (isAbilityMaterial(stack_cursor.getType())) {
							if (!inv.contains(stack_cursor.getType())) {
								inv.addItem(new ItemStack(stack_cursor.getType()));

								if (stack_cursor.getAmount() == 1) {
									event.setCursor(null);
								} else {
									stack_cursor.setAmount(stack_cursor.getAmount() - 1);
								}
							}
						}
						break;
					default:
					}
				} else {
					switch (action) {
					// Shift-clicking from the player's inventory is handled the same way: exactly
					// one item moves in, and the clicked stack shrinks by one or is cleared.
					case MOVE_TO_OTHER_INVENTORY:
						event.setCancelled(true);
						if (isAbilityMaterial(stack_click.getType())) {
							if (!inv.contains(stack_click.getType())) {
								inv.addItem(new ItemStack(stack_click.getType()));

								if (stack_click.getAmount() == 1) {
									event.setCurrentItem(null);
								} else {
									stack_click.setAmount(stack_click.getAmount() - 1);
								}
							}
						}
						break;
					default:
					}
				}

			} else {
				// Icon mode: the event is always cancelled and the menu is rearranged by hand.
				event.setCancelled(true);
				if (slot < 9) {
					switch (action) {
					case PICKUP_ONE:
					case PICKUP_ALL:
					case MOVE_TO_OTHER_INVENTORY:
						ItemMeta meta = stack_click.getItemMeta();
						Material m = stack_click.getType();
						// In this layout, ability i sits in slot i while unowned and in slot i+5
						// while owned. Clicking slot 2 therefore adds the ability and moves its
						// icon to 7, and clicking 7 removes it and moves the icon back to 2.
						int x = slot;

						// The ability is found from the icon's display name with colours stripped,
						// so icon names must stay resolvable by getAbility.
						String ability_name = ChatColor.stripColor(meta.getDisplayName());
						PistonAbility ability = PistonAbility.getAbility(ability_name);

						// Changes go to the piston cached on the player by onPistonClick when the
						// menu was opened.
						PistonInfo pInfo = this.getPistonInfo(Bukkit.getPlayer(event.getWhoClicked().getUniqueId()));
						if (slot < 4) {// add ability slots
							meta.setDisplayName(ChatColor.DARK_GREEN + ability_name);
							pInfo.addAbility(ability);
							x += 5;
						} else {// remove ability slots
							meta.setDisplayName(ChatColor.DARK_RED + ability_name);
							pInfo.removeAbility(ability);
							x -= 5;
						}

						// The old icon is removed and a new stack carrying the recoloured meta is
						// placed at the mirrored slot.
						inv.remove(stack_click);
						ItemStack is = new ItemStack(m);
						is.setItemMeta(meta);
						inv.setItem(x, is);

						break;

					default:
					}
				}
			}

		}
	}

	/**
	 * Resolves each ability's material through config on every call and returns true on the first
	 * match.
	 */
	private boolean isAbilityMaterial(Material m) {
		for (PistonAbility ability : PistonAbility.values()) {
			if (getAbilityMaterial(ability).equals(m)) {
				return true;
			}
		}

		return false;
	}

	// checks if inventory is piston inventory
	private boolean isPistonInventory(Inventory inv) {
		// The menu is recognised only by its title with colours stripped; createInventory adds a
		// colour prefix, which this stripping ignores.
		return ChatColor.stripColor(inv.getName()).equals(INVENTORY_NAME);
	}

	// Closing the inventory checking event
	@EventHandler public void onPistonInvClose(InventoryCloseEvent event) {
		Inventory inv = event.getInventory();
		if (isPistonInventory(event.getInventory())) {
			// In item mode, closing the menu syncs the piston to its contents: each ability is
			// owned exactly when its material is in the menu.
			if (getConfig().getBoolean("menu.require_items") && !event.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
				PistonAbility[] abilities = PistonAbility.values();
				Player player = Bukkit.getPlayer(event.getPlayer().getUniqueId());
				getPlayerCommand(player);

				PistonInfo pInfo = this.getPistonInfo(player);

				// loops through PistonAbilities and check to see if they are
				// removed or added
				for (int i = 0; i < abilities.length; i++) {
					PistonAbility a = abilities[i];
					Material m = getAbilityMaterial(a);

					if (inv.contains(m)) {// check if it contains
						if (!pInfo.hasAbility(a))// check if it doesn't have it
							pInfo.addAbility(a);

					} else {
						if (pInfo.hasAbility(a))// check if it has
							pInfo.removeAbility(a);
					}
				}
			}
		}

	}

	private Material getAbilityMaterial(PistonAbility ability) {
		// A config entry under "abilities.<name>" overrides the built-in material. An entry that
		// cannot be parsed yields null, and an ability missing from the defaults map also yields
		// null when it has no entry.
		String s = getConfig().getString("abilities." + ability.getAbilityName());
		Map<PistonAbility, Material> defaults = new HashMap<PistonAbility, Material>();
		defaults.put(PistonAbility.CHEST_ACCESS, Material.IRON_INGOT);
		defaults.put(PistonAbility.SUPER_PUSH, Material.DIAMOND);
		defaults.put(PistonAbility.CHEST_DISPENSER, Material.COAL);
		defaults.put(PistonAbility.MOB_SPAWNER, Material.BLAZE_ROD);

		if (s == null) {
			return defaults.get(ability);
		} else {
			return (this.parseMaterial(s));
		}
	}

	/**
	 * Builds a 9-slot menu with no holder. Item mode shows one real stack per owned ability, while
	 * the other mode shows named icons laid out as onPistonItemMove expects.
	 */
	private Inventory createInventory(Player player, PistonInfo pInfo) {

		// Create the Inventory
		Inventory inv = Bukkit.createInventory(null, 9, ChatColor.DARK_GREEN + INVENTORY_NAME);

		// Owned abilities' materials go into the first free slots, in enum order.
		if (getConfig().getBoolean("menu.require_items") && !player.getGameMode().equals(GameMode.CREATIVE)) {// add the items of the owned abilities
			PistonAbility[] abilities = PistonAbility.values();

			for (int i = 0; i < abilities.length; i++) {
				if (pInfo.hasAbility(abilities[i])) {
					Material m = getAbilityMaterial(abilities[i]);
					ItemStack is = new ItemStack(m);
					inv.addItem(is);
				}
			}

		} else {// Loops through ability list and creates the icons for each of
				// them
			int i = 0;

			for (PistonAbility ability : PistonAbility.values()) {
				Material m = getAbilityMaterial(ability);
				ItemStack is = new ItemStack(m);
				ItemMeta meta = is.getItemMeta();
				int x = i;
				if (pInfo.hasAbility(ability)) {
					meta.setDisplayName(ChatColor.DARK_GREEN + ability.getFormattedName());
					x += 5;
				} else {
					meta.setDisplayName(ChatColor.DARK_RED + ability.getFormattedName());
				}
				is.setItemMeta(meta);
				inv.setItem(x, is);

				i++;
			}
		}

		return inv;
	}

	public void setPlayerCommand(Player player, CommandEvent command) {
		setPlayerCommand(player, command, "");
	}

	/**
	 * Each player has at most one pending action; setting a new one replaces the old one under the
	 * "pc_event" key.
	 */
	public void setPlayerCommand(Player player, CommandEvent command, String value) {
		this.removePlayerCommand(player);
		player.setMetadata("pc_event", new CommandData(command, value));
	}

	/**
	 * Any failure, such as having no entry under the key, returns null, which callers treat as no
	 * pending action.
	 */
	public CommandData getPlayerCommand(Player player) {

		try {
			return (CommandData) player.getMetadata("pc_event").get(0);
		} catch (Exception e) {
			return null;
		}
	}

	// Clicking the piston event
	@EventHandler public void onPistonClick(PlayerInteractEvent event) {
		// The menu item comes from "menu.opens_with" and falls back to a stick when that entry
		// does not parse.
		Block piston = event.getClickedBlock();
		Material menu_item = parseMaterial(getConfig().getString("menu.opens_with"));
		ItemStack is = event.getItem();

		if (menu_item == null)
			menu_item = Material.STICK;

		if (piston == null)
			return;

		if (piston.getType() == Material.PISTON_BASE || piston.getType() == Material.PISTON_STICKY_BASE) {

			Player player = event.getPlayer();
			// Reads the cached record on the block first, then the database.
			PistonInfo pInfo = this.getPistonInfo(piston);

			CommandData cData = getPlayerCommand(player);
			// the pending command event, if any
			CommandEvent CEvent = cData != null ? cData.value() : null;

			// See if open with item is held
			if (is != null && is.getType().equals(menu_item)) {

				if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
					if (pInfo == null) {
						pInfo = PDB.registerPiston(player, piston);
						this.setPistonInfo(piston, pInfo);
						player.sendMessage(ChatColor.GREEN + "Piston registered to you.");
					}

					if (pInfo.belongsTo(player)) {
						// Caches the record on the player so the menu handlers know which piston
						// they are editing.
						this.setPistonInfo(player, pInfo);
						player.openInventory(createInventory(player, pInfo));
					} else {
						player.sendMessage(ChatColor.RED + "Error that piston does not belong to you!");
					}
				} else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
					this.displayPistonInfo(player, pInfo);
					event.setCancelled(true);
				}
			}

			// Instruction based on command arguments
			else {
				if (CEvent != null) {
					// Non-owners are refused unless they are in creative; an unregistered piston
					// has a null record and passes this check.
					if (pInfo != null && !pInfo.belongsTo(player) && !player.getGameMode().equals(GameMode.CREATIVE)) {
						player.sendMessage(ChatColor.RED + "Error that piston does not belong to you!");

					} else {

						switch (CEvent) {

						case SET_PASSWORD:// set the password
							if (pInfo == null) {
								pInfo = PDB.registerPiston(player, piston);
								if (pInfo == null) {
									logger.info("[PistonChest] An error occurred registering the piston on click");
									player.sendMessage(ChatColor.RED + "An error occurred, please notify admin.");
									break;
								}
							}
							// The password is set on the piston block, and the cached record is
							// dropped so the next lookup rereads it from the database.
							PDB.setPassword(cData.asString(), piston);
							removePistonInfo(piston);
							player.sendMessage(ChatColor.GREEN + "Piston password successfully set!");

							break;

						case REGISTER:

							// Registration checks the database directly instead of the cached
							// record.
							if (!PDB.isRegisteredPiston(piston)) {

								pInfo = PDB.registerPiston(player, piston);
								if (pInfo == null) {
									logger.info("[PistonChest] An error occurred registering the piston on click");
									player.sendMessage(ChatColor.RED + "An error occurred, please notify admin.");
									break;
								}

								player.sendMessage(ChatColor.GREEN + "Piston successfully registered!");

							} else {
								player.sendMessage(ChatColor.RED + "Error Piston already registered!");
							}

							break;

						case UNREGISTER:

							if (pInfo == null) {
								player.sendMessage(ChatColor.RED + "Error that piston is not registered!");
							} else {
								// unregister piston
								PDB.unregisterPiston(pInfo);
								removePistonInfo(piston);
								player.sendMessage(ChatColor.GREEN + "Successfully unregistered that piston!");
							}

							break;

						case ABILITY:// add and remove abilities
							if (getConfig().getBoolean("menu.require_items") && !player.getGameMode().equals(GameMode.CREATIVE)) {

								PDB.unregisterEvent(player);

								player.sendMessage(
										ChatColor.WHITE + "You are not allowed to directly add the ability. " +
												"Please use a " + ChatColor.GOLD + menu_item + ChatColor.WHITE + " to open the piston chest inventory and add the specific item " +
												"to add the ability."
										);

							} else {
								if (pInfo == null) {
									pInfo = PDB.registerPiston(player, piston);
									if (pInfo == null) {
										logger.info("[PistonChest] An error occurred registering the piston on click");
										player.sendMessage(ChatColor.RED + "An error occurred, please notify admin.");
										break;
									}
								}

								// The pending value is split on the comma, for example "remove,X"
								// gives role "remove" and ability X. Any role other than add or
								// remove does nothing.
								String[] evalue = cData.asString().split(",");
								String role = evalue[0];

								if (evalue.length > 1) {
									if (PistonAbility.isAbility(evalue[1])) {
										PistonAbility ability = PistonAbility.getAbility(evalue[1]);
										if (role.equalsIgnoreCase("add")) {
											pInfo.addAbility(ability);

										} else if (role.equalsIgnoreCase("remove")) {
											pInfo.removeAbility(ability);
										}
									} else {
										logger.info("[PistonChest] internal error getting PistonAbility from player command event");

										player.sendMessage(ChatColor.RED + "Error: Invalid ability to delete, internal error");
									}
								}
							}

							break;

						case DETAILS:
							this.displayPistonInfo(player, pInfo);
							break;

						default:
							break;

						}
					}
					// The pending action is cleared after any attempt, successful or refused, and
					// the click is cancelled; this happens only when an action was pending.
					this.removePlayerCommand(player);
					event.setCancelled(true);
				}
			}
		}
	}

	/**
	 * A null record is reported as a piston without an owner.
	 */
	private void displayPistonInfo(Player player, PistonInfo pInfo) {
		if (pInfo != null) {
			player.sendMessage(
					ChatColor.GRAY + "PistonChest Piston Details:\n" +
							ChatColor.GOLD + "Owner: " + ChatColor.WHITE + pInfo.getPlayerName() + "\n" +
							ChatColor.GOLD + "Password Set: " + ChatColor.WHITE + (pInfo.hasPassword() ? "TRUE" : "FALSE") + "\n" +
							ChatColor.GOLD + "Abilities:\n");

			if (pInfo.getAbilities().size() == 0) {
				player.sendMessage(ChatColor.WHITE + "NONE");

			} else {
				for (PistonAbility pa : pInfo.getAbilities()) {
					player.sendMessage(ChatColor.WHITE + pa.getFormattedName() + "\n");
				}
			}

		} else {
			player.sendMessage(ChatColor.GOLD + "That piston does not belong to anybody...");
		}
	}

	// placing the piston
	@EventHandler public void onPistonPlace(BlockPlaceEvent event) {
		// Every placed piston is registered to the player who placed it; any failure is only
		// logged.
		Block Piston = event.getBlock();
		if (Piston.getType() == Material.PISTON_BASE || Piston.getType() == Material.PISTON_STICKY_BASE) {
			try {
				PDB.registerPiston(event.getPlayer(), Piston);
			} catch (Exception e) {
				logger.info(e.toString());
			}
		}
	}

	// verifies the material of the block
	private boolean is_valid_block(Material blockMaterial) {
		// Air, water, lava, piston heads and anything in the disabled list cannot be stored or
		// flung.
		return (blockMaterial != Material.AIR &&
				blockMaterial != Material.WATER &&
				blockMaterial != Material.LAVA &&
				blockMaterial != Material.STATIONARY_LAVA &&
				blockMaterial != Material.STATIONARY_WATER &&
				blockIsEnabled(blockMaterial) &&
				blockMaterial != Material.PISTON_EXTENSION);
	}

	/**
	 * A super push only happens when the cell two ahead is empty air.
	 */
	private boolean able_to_super_push(Material chestMaterial) {
		return chestMaterial.equals(Material.AIR);
	}

	@EventHandler public void onPistonExtend(BlockPistonExtendEvent event) {
		// The extend event sets is_extended and clears extend_complete; the physics and retract
		// handlers both depend on these two flags.
		event.getBlock().removeMetadata("extend_complete", this);
		event.getBlock().setMetadata("is_extended", new FixedMetadataValue(this, true));
	}

	// Set player pistoninfo
	private void setPistonInfo(Player player, PistonInfo pInfo) {
		player.removeMetadata("piston_info", this);
		player.setMetadata("piston_info", new PinfoData(pInfo));
	}

	private PistonInfo getPistonInfo(Player player) {

		try {
			return (PistonInfo) player.getMetadata("piston_info").get(0).value();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the cached record when present and non-null. Any failure drops the cache, and the
	 * database is queried otherwise. A null result is never cached, so an unregistered piston goes
	 * to the database on every call.
	 */
	private PistonInfo getPistonInfo(Block piston) {

		try {

			if (piston.hasMetadata("piston_info")) {

				MetadataValue pinfo = piston.getMetadata("piston_info").get(0);
				piston.removeMetadata("piston_info", this);
				piston.setMetadata("piston_info", pinfo);

				PistonInfo pInfo = (PistonInfo) pinfo.value();

				if (pInfo != null)
					return pInfo;
			}
		} catch (Exception e) {
			piston.removeMetadata("piston_info", this);
		}

		PistonInfo pInfo = PDB.getPiston(piston);
		if (pInfo != null) {
			setPistonInfo(piston, pInfo);
		}

		return pInfo;
	}

	private void removePistonInfo(Block piston) {
		piston.removeMetadata("piston_info", this);
	}

	private void setPistonInfo(Block piston, PistonInfo pInfo) {
		removePistonInfo(piston);
		piston.setMetadata("piston_info", new PinfoData(pInfo));
	}

	/**
	 * Physics updates cover three cases. A piston head marks the base behind it as
	 * extend_complete; a sticky base carrying that flag is treated as retracting; and a powered
	 * base that is not flagged extended runs the push logic.
	 */
	@EventHandler(priority = EventPriority.HIGHEST) public void onPistonPhysics(BlockPhysicsEvent event) {
		Block piston = event.getBlock();

		if (piston.getType() == Material.PISTON_EXTENSION) {
			BlockFace bf = getPistonDirection(piston);
			// Stepping -1 along the head's facing moves from the head back to its base.
			piston = piston.getRelative(bf, -1);
			piston.setMetadata("extend_complete", new FixedMetadataValue(this, true));

		} else if (piston.getType().equals(Material.PISTON_STICKY_BASE) && piston.hasMetadata("extend_complete")) {
			pistonRetract(piston);
			piston.removeMetadata("extend_complete", this);

		} else if ((piston.getType() == Material.PISTON_BASE || piston.getType() == Material.PISTON_STICKY_BASE)) {
			if (!piston.hasMetadata("is_extended")) {
				if (piston.isBlockPowered() || piston.isBlockIndirectlyPowered()) {

					// Get data for block and chestBlock
					BlockFace Direction = getPistonDirection(piston);
					// The front cell is directly ahead, the container cell is two ahead, and the
					// feed container, used later, is one behind.
					Block block = event.getBlock().getRelative(Direction, 1);
					Block chestBlock = event.getBlock().getRelative(Direction, 2);
					// The launch velocity depends on obsidian around the piston; see getVector.
					Vector v = getVector(piston, Direction);

					try {

						// no registered piston, nothing to do
						PistonInfo pInfo = this.getPistonInfo(piston);
						if (pInfo == null) {
							return;
						}

						// Set all the data

						Location bLoc = block.getLocation();
						Location cLoc = chestBlock.getLocation();

						Material blockMaterial = block.getType();
						Material chestMaterial = chestBlock.getType();

						Inventory chest = getInventory(chestBlock);

						boolean chest_access = pInfo.hasAbility(PistonAbility.CHEST_ACCESS);
						boolean super_push = pInfo.hasAbility(PistonAbility.SUPER_PUSH);

						// Code for Chest directly
						// behind the piston
						try {
							// With the dispenser ability and an empty front cell, one item is
							// taken from the container behind, if the piston has access to it.
							if (pInfo.hasAbility(PistonAbility.CHEST_DISPENSER) && (block.getType().equals(Material.AIR))) {
								Block chestDispenser = piston.getRelative(Direction, -1);
								Inventory dispenser_inventory = getInventory(chestDispenser);
								if (PCI.hasAccess(pInfo, chestDispenser)) {
									ItemStack ss = retrieveFirstItem(dispenser_inventory);

									if (ss != null) {
										if (ss.getType().isBlock()) {
											// A block item is placed in front unless a super push
											// would fling it into the empty cell. Chest access then
											// takes it into the chest ahead when it can.
											if (!able_to_super_push(chestMaterial) && super_push || !super_push) {
												block.setType(ss.getType());
											}
											// The material is recorded even when it was not
											// placed. With a super push into air, the later branch
											// then spawns a falling block of that material from
											// the still-empty front cell.
											blockMaterial = ss.getType();

										} else {
											try {
												// Adding 0.5 on each axis drops the item at the
												// centre of the front cell.
												Location iloc = block.getLocation();
												iloc.setX(iloc.getX() + 0.5);
												iloc.setZ(iloc.getZ() + 0.5);
												iloc.setY(iloc.getY() + 0.5);

												Entity i = block.getWorld().dropItem(iloc, ss);

												if (super_push) {
													i.setVelocity(v);
												}

												// Tracking exists only so chest access can store the
												// entity later, so both abilities are needed.
												if (chest_access && super_push) {
													SuperEntities.put(i, v);
													EntityPistons.put(i, piston);
												}
											} catch (Exception z) {
												logger.info("[PistonChest] Error dropping item!");
											}
										}
									}
								}
							}

						} catch (Exception e) {

						}

						// Check for entities
						Entity[] entities = block.getChunk().getEntities();
						List<Entity> closeby = new ArrayList<Entity>();
						List<Entity> nextby = new ArrayList<Entity>();

						if (!cLoc.getChunk().equals(bLoc.getChunk())) {
							entities = (Entity[]) ArrayUtils.addAll(entities, cLoc.getChunk().getEntities());
						}

						if (entities.length > 0 && blockMaterial != Material.PISTON_EXTENSION) {
							for (Entity e : entities) {

								Location eLoc = e.getLocation();

								// Each sum adds, per axis, the gap between absolute block
								// coordinates; an entity counts for the front cell (closeby) or
								// the cell two ahead (nextby) only when all three gaps are 0.
								int x1 = Math.abs(Math.abs(eLoc.getBlockX()) - Math.abs(bLoc.getBlockX()));
								int y1 = Math.abs(Math.abs(eLoc.getBlockY()) - Math.abs(bLoc.getBlockY()));
								int z1 = Math.abs(Math.abs(eLoc.getBlockZ()) - Math.abs(bLoc.getBlockZ()));

								int x2 = Math.abs(Math.abs(eLoc.getBlockX()) - Math.abs(cLoc.getBlockX()));
								int y2 = Math.abs(Math.abs(eLoc.getBlockY()) - Math.abs(cLoc.getBlockY()));
								int z2 = Math.abs(Math.abs(eLoc.getBlockZ()) - Math.abs(cLoc.getBlockZ()));

								int calc = x1 + y1 + z1;
								int calc2 = x2 + y2 + z2;

								if (calc == 0 && entityIsEnabled(e)) {
									if (!closeby.contains(e)) {
										// Entities already flagged pc_inserting are skipped.
										// Players are never flagged, so they can be picked on
										// every push.
										if (!e.hasMetadata("pc_inserting")) {
											if (!e.getType().equals(EntityType.PLAYER)) {
												e.setMetadata("pc_inserting", new FixedMetadataValue(this, true));
											}
											closeby.add(e);
										}
									}
								}
								if (calc2 == 0 && entityIsEnabled(e)) {

									if (!nextby.contains(e)) {
										if (!e.hasMetadata("pc_inserting")) {
											if (!e.getType().equals(EntityType.PLAYER)) {
												e.setMetadata("pc_inserting", new FixedMetadataValue(this, true));
											}
											nextby.add(e);
										}
									}
								}
								// puts entities onto a list
							}
						}

						// Check for CHEST_ACCESS
						if (chest != null) {
							// Entities in the front cell go into the container ahead when the
							// piston has chest access and rights to that container.
							if (closeby.size() > 0 && PCI.hasAccess(pInfo, chestBlock) && chest_access) {
								for (Entity e : closeby) {
									storeEntity(chest, e, chestBlock);
								}
							}

							// valid block is not a jukebox and player has
							// access
							if (this.is_valid_block(blockMaterial) && PCI.hasAccess(pInfo, chestBlock) && pInfo.hasAbility(PistonAbility.CHEST_ACCESS) && !chestMaterial.equals(Material.JUKEBOX)) {

								// A sugar cane block is stored as its item form, while crops end
								// the whole handler, so the spawner step below is skipped as well.
								if (blockMaterial == Material.SUGAR_CANE_BLOCK) {
									blockMaterial = Material.SUGAR_CANE;

								} else if (blockMaterial == Material.CROPS) {
									return;
								}

								try {
									// add blockMaterial to the chest
									ItemStack IS = new ItemStack(blockMaterial, 1);
									// The block's data value becomes the item's durability, which
									// keeps variants such as wool colour.
									IS.setDurability((short) block.getData());
									HashMap<Integer, ItemStack> failed_blocks = chest.addItem(IS);

									// The front block is cleared only when the whole item fit;
									// otherwise the physics event is cancelled.
									if (failed_blocks.isEmpty()) {
										block.setType(Material.AIR);
									} else {
										event.setCancelled(true);
									}
								} catch (Exception e) {
								}
							}

						} else {// Check for super push
							// With no container ahead, super push adds the launch velocity to
							// nearby entities, keeping their current motion.
							if ((closeby.size() > 0 || nextby.size() > 0) && super_push) {

								// Super push All entities next to the piston
								for (Entity e : closeby) {
									e.setVelocity(e.getVelocity().add(v));
									// store entity data for the chest task
									if (chest_access) {
										SuperEntities.put(e, v);
										EntityPistons.put(e, piston);
									}
								}

								// Super push All entities next next to the block
								if (!blockMaterial.equals(Material.AIR)) {

									for (Entity e : nextby) {
										e.setVelocity(e.getVelocity().add(v));
										if (chest_access) {
											SuperEntities.put(e, v);
											EntityPistons.put(e, piston);
										}
									}
								}
							}

							// Super push the block
							if (this.is_valid_block(blockMaterial)) {
								try {
									// The block is replaced by a falling block with the same data
									// that drops no item when it lands; it is tracked for storage
									// only with chest access.
									if (!blockMaterial.equals(Material.AIR) && this.able_to_super_push(chestMaterial) && super_push) {
										byte block_data = block.getData();
										block.setType(Material.AIR);

										Location block_loc = block.getLocation();
										FallingBlock fbl = chestBlock.getWorld().spawnFallingBlock(block_loc, blockMaterial, block_data);
										fbl.setDropItem(false);
										fbl.setVelocity(v);

										// store falling_block for storage
										// in chest
										if (chest_access) {
											SuperEntities.put(fbl, v);
											EntityPistons.put(fbl, piston);
										}
									}
								} catch (Exception e) {
								}
							}
						}

						// Spawn for MOB_SPAWNER
						if (chestBlock.getType() == Material.MOB_SPAWNER && blockMaterial != Material.PISTON_MOVING_PIECE && blockMaterial != Material.PISTON_EXTENSION) {

							// Each push on a mob spawner two ahead spawns one mob of the spawner's
							// type directly above it, when "mobs.spawn" is on and the piston has
							// the ability.
							if (getConfig().getBoolean("mobs.spawn") && pInfo.hasAbility(PistonAbility.MOB_SPAWNER)) {
								CreatureSpawner cspawner = (CreatureSpawner) chestBlock.getState();
								cspawner.getWorld().spawnEntity(
										cspawner.getBlock().getRelative(BlockFace.UP).getLocation(),
										cspawner.getSpawnedType()
										);
								return;
							}
						}
					} catch (Exception e) {
						// Any other failure in the push logic is logged with its stack trace, and
						// the event goes ahead.
						logger.info("[PistonChest] Error performing the onPistonExtend event. " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Takes one item from the first non-empty slot, copying its type, durability and meta, and
	 * removes one matching item. For example, if slot 0 is empty and slot 1 has 12 torches, it
	 * returns 1 torch and leaves 11. It returns null for a null or empty inventory, or on error.
	 */
	private ItemStack retrieveFirstItem(Inventory chest) {
		if (chest != null) {
			ItemStack ss = null;
			ItemStack[] items = chest.getContents();
			try {
				for (ItemStack item : items) {
					if (item == null) {
						continue;
					}

					Material iType = item.getType();
					short durability = item.getDurability();
					ss = new ItemStack(iType, 1, durability);
					ss.setItemMeta(item.getItemMeta());
					chest.removeItem(ss);

					return ss;
				}
			} catch (Exception e) {
				return null;
			}
			return ss;
		}
		return null;
	}

	private boolean storeEntity(Inventory chest, Entity e) {
		return storeEntity(chest, e, null);
	}

	/**
	 * Converts an entity into an item: a dropped item gives its whole stack, a falling block gives
	 * its block with its data, and a living mob gives a spawn egg when "mobs.store" is on. The
	 * entity is removed only if everything fit, but the method returns true whenever an item was
	 * offered.
	 */
	private boolean storeEntity(Inventory chest, Entity e, Block chestBlock) {
		ItemStack is = null;

		if (e.getType() == EntityType.DROPPED_ITEM) {
			Item i = (Item) e;
			is = i.getItemStack();

			// Specific to jukeboxes
			if (chestBlock.getType().equals(Material.JUKEBOX)) {
				// Only items whose material name contains "RECORD" go into a jukebox; any record
				// already playing is ejected before the new one is set.
				if (!is.getType().toString().contains("RECORD")) {
					return false;

				} else {
					Jukebox box = (Jukebox) chestBlock.getState();
					if (box.isPlaying()) {
						box.eject();
					}
					box.setPlaying(is.getType());
				}
			}

		} else if (e.getType() == EntityType.FALLING_BLOCK) {
			FallingBlock fb = (FallingBlock) e;
			is = new ItemStack(fb.getBlockId(), 1, (short) 0, fb.getBlockData());

		} else {
			// Check if entity is allowed
			if (!getConfig().getBoolean("mobs.store") || (e.getType() == EntityType.PLAYER)) {
				logger.info("[PistonChest] Warning entity not recognized. On store entity '" + e.getType() + "'");
				return false;

			} else {
				// only living entities can be stored as spawn eggs
				try {
					// The cast works as a type test: an entity that is not living fails it and is
					// refused.
					LivingEntity livingEntity = ((LivingEntity) e);
				} catch (Exception s) {
					return false;
				}

				SpawnEgg egg = new SpawnEgg(e.getType());

				is = egg.toItemStack(1);
			}

		}

		// addItem returns the leftovers, so an empty map means the whole stack fit.
		HashMap<Integer, ItemStack> failed_items = chest.addItem(is);
		if (failed_items.isEmpty()) {
			e.remove();
		}

		return true;
	}

	/**
	 * Power starts at 0.25 and grows by 0.25 for each obsidian block in the ring of eight cells
	 * perpendicular to the push, checked around the piston, the cell behind it and the cell ahead.
	 * For example, an east-facing piston with obsidian just north and south gets power 0.75 and
	 * velocity (0.75, 0.1, 0).
	 */
	private Vector getVector(Block Piston, BlockFace Direction) {

		float power = 0.25f;
		final float inc = 0.25f;
		Vector[] faces = new Vector[8];

		Block a = Piston.getRelative(Direction, 1);
		Block b = Piston.getRelative(Direction, -1);

		// Get all 8 faces around the piston normal to a direction
		if (Direction.equals(BlockFace.DOWN) || Direction.equals(BlockFace.UP)) {

			faces[0] = new Vector(1, 0, 0);
			faces[1] = new Vector(1, 0, 1);
			faces[2] = new Vector(0, 0, 1);
			faces[3] = new Vector(-1, 0, 1);
			faces[4] = new Vector(-1, 0, 0);
			faces[5] = new Vector(-1, 0, -1);
			faces[6] = new Vector(0, 0, -1);
			faces[7] = new Vector(1, 0, -1);

		} else if (Direction.equals(BlockFace.NORTH) || Direction.equals(BlockFace.SOUTH)) {

			faces[0] = new Vector(1, 0, 0);
			faces[1] = new Vector(1, 1, 0);
			faces[2] = new Vector(0, 1, 0);
			faces[3] = new Vector(-1, 1, 0);
			faces[4] = new Vector(-1, 0, 0);
			faces[5] = new Vector(-1, -1, 0);
			faces[6] = new Vector(0, -1, 0);
			faces[7] = new Vector(1, -1, 0);

		} else if (Direction.equals(BlockFace.EAST) || Direction.equals(BlockFace.WEST)) {
			faces[0] = new Vector(0, 1, 0);
			faces[1] = new Vector(0, 1, 1);
			faces[2] = new Vector(0, 0, 1);
			faces[3] = new Vector(0, -1, 1);
			faces[4] = new Vector(0, -1, 0);
			faces[5] = new Vector(0, -1, -1);
			faces[6] = new Vector(0, 0, -1);
			faces[7] = new Vector(0, 1, -1);
		}

		if (faces != null) {
			for (Vector e : faces) {
				int x, y, z;
				x = (int) e.getX();
				y = (int) e.getY();
				z = (int) e.getZ();

				// Check the piston normals if it has an obisidian block or two
				// Each time increase the power
				if (Piston.getRelative(x, y, z).getType().equals(Material.OBSIDIAN))
					power += inc;
				if (b.getRelative(x, y, z).getType().equals(Material.OBSIDIAN))
					power += inc;
				if (a.getRelative(x, y, z).getType().equals(Material.OBSIDIAN))
					power += inc;
			}
		}

		// Check to see if there is another obsidian behind the chest to the
		// piston
		if (Piston.getRelative(Direction, -2).getType().equals(Material.OBSIDIAN)) {
			// One more step is added when the cell two behind is obsidian and the cell one behind
			// is obsidian or a chest.
			if (Piston.getRelative(Direction, -1).getType().equals(Material.OBSIDIAN) || Piston.getRelative(Direction, -1).getType().equals(Material.CHEST))
				power += inc;
		}

		return getVector(power, Direction);
	}

	/**
	 * Unit-power version of the velocity for a facing.
	 */
	private Vector getVector(BlockFace Direction) {
		return getVector(1, Direction);
	}

	// Retrieving the vector of an entity
	private Vector getVector(float power, BlockFace Direction) {

		// Puts the power on the facing's axis, with north as -Z and west as -X. Any velocity with
		// no vertical part gets y = 0.1, which adds a slight lift.
		float x = 0, y = 0, z = 0;

		switch (Direction) {
		case EAST:
			x = power;
			break;
		case WEST:
			x = -power;
			break;
		case NORTH:
			z = -power;
			break;
		case SOUTH:
			z = power;
			break;
		case UP:
			y = power;
			break;
		case DOWN:
			y = -power;
			break;
		default:
			break;
		}

		if (y == 0) {
			y = (float) 0.1;
		}

		return new Vector(x, y, z);
	}

	/**
	 * Both this event and the physics handler call pistonRetract; the is_extended flag makes sure
	 * only the first call does anything.
	 */
	@EventHandler(priority = EventPriority.LOWEST) public void onPistonRetract(BlockPistonRetractEvent event) {
		pistonRetract(event.getBlock());
	}

	/**
	 * Works only for pistons flagged as extended, and clears both flags first. A sticky piston
	 * then pulls one item from the container ahead, or pulls the block two ahead into the
	 * container behind.
	 */
	public void pistonRetract(Block piston) {

		if (piston.hasMetadata("is_extended")) {
			piston.removeMetadata("is_extended", this);
			piston.removeMetadata("extend_complete", this);

			byte PistonData = piston.getData();
			// Bit 8 of piston data marks the extended state, so data 13 becomes 5, the same
			// east-facing piston shown retracted.
			if (PistonData >= 8) PistonData -= 8;

			BlockFace Direction = getPistonDirection(piston);
			Block block = piston.getRelative(Direction, 1);
			Block chestBlock = piston.getRelative(Direction, 2);
			Block chestDispenser = piston.getRelative(Direction, -1);

			Inventory chest = getInventory(chestBlock);
			Inventory dispenser_inventory = getInventory(chestDispenser);

			Material blockMaterial = block.getType();

			// Normal pistons only have their flags cleared; only sticky ones pull.
			if (piston.getType() == Material.PISTON_STICKY_BASE) {

				PistonInfo pInfo = PDB.getPiston(piston);
				// unregistered pistons have no abilities
				if (pInfo == null) {
					return;
				}
				if (chest != null) {// check if inventory

					if (pInfo.hasAbility(PistonAbility.CHEST_ACCESS) && PCI.hasAccess(pInfo, chestBlock)) {
						ItemStack ss = retrieveFirstItem(chest);

						if (ss != null) {
							// A jukebox ejects its record instead of the item being placed.
							if (chestBlock.getType().equals(Material.JUKEBOX)) {
								Jukebox box = (Jukebox) chestBlock.getState();
								box.eject();

							} else if (pInfo.hasAbility(PistonAbility.CHEST_DISPENSER) && dispenser_inventory != null) {
								// An item the container behind may not take, or has no room for,
								// goes back into the chest it came from.
								if (!PCI.hasAccess(pInfo, chestDispenser) || !dispenser_inventory.addItem(ss).isEmpty()) {
									chest.addItem(ss);
								}

							} else {
								// A block item is placed in the front cell, with its durability
								// restored as block data, after the piston is set to its retracted
								// data; any other item is dropped at the centre of that cell.
								if (ss.getType().isBlock()) {
									piston.setData(PistonData);
									block.setType(ss.getType());
									block.setData((byte) ss.getDurability());

								} else {
									try {
										Location iloc = block.getLocation();
										iloc.setX(iloc.getX() + 0.5);
										iloc.setZ(iloc.getZ() + 0.5);
										iloc.setY(iloc.getY() + 0.5);

										if (!chestBlock.getType().equals(Material.JUKEBOX)) {
											block.getWorld().dropItem(iloc, ss);
										}
									} catch (Exception z) {
										logger.info("[PistonChest] Error dropping item!");
									}
								}
							}
						}
					}
				} else if (pInfo.hasAbility(PistonAbility.CHEST_DISPENSER) && dispenser_inventory != null && is_valid_block(chestBlock.getType())) {
					ItemStack ss = new ItemStack(chestBlock.getType(), 1, (short) chestBlock.getData());

					// The block is taken only when it fits into the container behind.
					if (dispenser_inventory.addItem(ss).isEmpty()) {
						chestBlock.setType(Material.AIR);
					}

				}
			}

		}
	}

	/**
	 * Chests, trapped chests, hoppers, dispensers and furnaces give their live inventories. A
	 * jukebox gives a new 9-slot inventory holding its current record, so changes to it are not
	 * written back to the jukebox. Other blocks, and any error, give null.
	 */
	private Inventory getInventory(Block chestBlock) {
		try {
			Inventory inventory = null;
			Material chestMaterial = chestBlock.getType();

			if (chestMaterial == Material.CHEST || chestMaterial == Material.TRAPPED_CHEST) {
				Chest box = (Chest) chestBlock.getState();
				inventory = box.getInventory();

			} else if (chestMaterial == Material.HOPPER) {
				Hopper box = (Hopper) chestBlock.getState();
				inventory = box.getInventory();

			} else if (chestMaterial == Material.DISPENSER) {
				Dispenser box = (Dispenser) chestBlock.getState();
				inventory = box.getInventory();

			} else if (chestMaterial == Material.FURNACE) {
				Furnace box = (Furnace) chestBlock.getState();
				inventory = box.getInventory();

			} else if (chestMaterial.equals(Material.JUKEBOX)) {
				Jukebox box = (Jukebox) chestBlock.getState();
				inventory = getServer().createInventory(null, 9, "Jukebox");
				if (box.isPlaying()) {
					inventory.addItem(new ItemStack(box.getPlaying()));
				}
			}

			return inventory;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The low three bits of the data give the facing once the extended bit 8 is removed; values 6
	 * and 7 fall back to DOWN.
	 */
	private BlockFace getPistonDirection(Block Piston) {
		BlockFace Face = BlockFace.DOWN;
		int data = Piston.getData();

		if (data >= 8) {
			data -= 8;
		}

		switch (data) {
		case 0:
			Face = BlockFace.DOWN;
			break;
		case 1:
			Face = BlockFace.UP;
			break;
		case 2:
			Face = BlockFace.NORTH;
			break;
		case 3:
			Face = BlockFace.SOUTH;
			break;
		case 4:
			Face = BlockFace.WEST;
			break;
		case 5:
			Face = BlockFace.EAST;
			break;
		default:
		}

		return Face;
	}
}
