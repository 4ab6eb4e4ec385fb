/*
 * Keeps plugin data in a SQLite file under plugins/PistonChest. It stores registered pistons with
 * their owner, password and location, each piston's abilities with a level, pending command events
 * per player, and a version row. setupConnection must run first, and most operations check the
 * CONNECTED flag, doing nothing or returning null without a connection. A new file gets the full
 * schema from createTables, while an existing one is migrated by updateScripts. Writes go through
 * the private query helpers, which log and swallow SQL errors. Reads use getResults, whose result
 * sets the callers close in try-with-resources, and lookups rebuild a PistonInfo from a joined
 * row.
 */
package me.melvalio.pistonchest;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PistonDatabase {
	private static final Logger logger = Logger.getLogger("Minecraft");
	private Connection conn = null;
	/**
	 * Set only after a connection opens and cleared on close; most methods check it first.
	 */
	public boolean CONNECTED = false;
	private PistonChest plugin;
	private Block piston;
	/**
	 * Holds the last piston returned by registerPiston, which getPiston() with no arguments
	 * serves.
	 */
	private PistonInfo pistonInfo;

	public PistonDatabase(PistonChest plugin){
		this.plugin = plugin;
    }
	
	public void closeConnection(){	
		if(CONNECTED == true){
		    try {
	            conn.close();
	            CONNECTED = false;
	            logger.info("[PistonChest] Shutting down Database");
	        } catch (SQLException ex) {logger.info(ex.toString()); }
		}
	}
	/**
	 * Reads the first event row for the player, if there is one. The stored name is mapped back
	 * through CommandEvent.getEvent, so an unknown name passes null to CommandData.
	 */
	public CommandData getEvent(Player player){	
		if (CONNECTED){
			String sql = "select * from events where player_name = ?";
			try (ResultSet rs = getResults(sql, player.getName())) {
				if(rs.next()){
					CommandData data = new CommandData(CommandEvent.getEvent(rs.getString("event_name")));
					data.setValue(rs.getString("event_value"));
					return data;
				}
				else return null;
			}
			catch(SQLException ex){
				logger.info("[PistonChest] Failed to retrieve event!");
				return null;
			}
        }
        return null;
	}
	
	/**
	 * Deletes every event row for the player, so a later getEvent returns null.
	 */
	public void unregisterEvent(Player player){
		if (CONNECTED){
			String sql = "delete from events where player_name = ?";
			query(sql, player.getName());
		}
	}
	
	public void registerEvent(Player player, CommandEvent event){
		registerEvent(player, event, "");
	}
	
	/**
	 * Inserts without removing earlier rows, so a player can hold more than one event, and
	 * getEvent reads only the first row returned.
	 */
	public void registerEvent(Player player, CommandEvent event, String event_value){
		if (CONNECTED){
			String sql = "insert into events (player_name, event_name, event_value) values (?, ?, ?)";
			query(sql, player.getName(), event.toString(), event_value);
		}
	}
	
	/**
	 * Creates the database file if it is missing. A file made here gets the full schema, and an
	 * existing file is upgraded instead. If the file cannot be created and does not exist, no
	 * connection is made.
	 */
	public void setupConnection(){	
    	if(CONNECTED == false){
            boolean setup = false;
    		String dbName = "plugins/PistonChest/pistonchest.db";
    		File file = new File(dbName);
    		try {
               if(file.createNewFile()){
            	   logger.info("[PistonChest] Database Created.");
                   setup = true;
               }
            } catch (IOException ex) {
            	logger.info(ex.toString());
            }
    		if(file.exists()){
		        try {
		            // Loads the SQLite JDBC driver by name before connecting. A failure in loading
		            // it or in connecting is logged and leaves CONNECTED false.
		            Class.forName("org.sqlite.JDBC");
		            conn = DriverManager.getConnection("jdbc:sqlite:"+dbName);
		            CONNECTED = true;
                    if (setup) createTables();
                    else updateScripts();
		            logger.info("[PistonChest] Connected to DB");
		        } catch (Exception e) {
		            logger.info(e.toString());
            	}
        	}
    		else
    			logger.info("[PistonChest] Database not found!");
    	}
	}

    public void updateScripts() {
        // check database for version
        String version = getVersion();
        // check number
        if (version.compareTo("1.8")<0) {
            // Creates the new tables, copies each piston's settings into piston_abilities, blanks
            // the settings column and then records "1.8", so the next start skips this block.
            logger.info("[PistonChest] Updating the Database to 1.8...");
            // create 'piston_abilities' table
            String sql = "CREATE TABLE IF NOT EXISTS \"main\".\"piston_abilities\" (\"piston_id\" INTEGER NOT NULL , \"piston_ability\" VARCHAR(20) NOT NULL, \"level\" INTEGER NOT NULL DEFAULT 0, FOREIGN KEY (piston_id) REFERENCES pistons(piston_id) ON DELETE CASCADE ON UPDATE CASCADE, CONSTRAINT p PRIMARY KEY (piston_id, piston_ability) )";
            query(sql);
            // create 'pistonchest' table
            sql = "CREATE TABLE IF NOT EXISTS \"main\".\"pistonchest\" (\"version\" VARCHAR (10) NOT NULL PRIMARY KEY )";
            query(sql);

            // update table
            sql = "SELECT * FROM pistons";
            // loop through each of the pistons
            try (ResultSet rs = getResults(sql)) {
                // Each comma-separated entry of a piston's settings becomes one piston_abilities
                // row at the default level 0. For example, "chest_access,super_push" yields two
                // rows, while null or empty settings are skipped.
                while (rs.next()) {
                    int ID = rs.getInt("piston_id");
                    if (rs.getString("settings") == null || rs.getString("settings").isEmpty()) continue;
                    String[] settings = rs.getString("settings").split(",");
                    for (int i = 0; i < settings.length; i++) {
                        sql = "INSERT INTO piston_abilities (piston_id, piston_ability) VALUES("+ID+", ?)";
                        query(sql, settings[i]);
                    }
                }
            } catch(Exception e) {
                // no settings, just continue
            }
            // clear the 'settings' column
            query("UPDATE pistons SET settings = ''");
            // update pistonchest table
            query("INSERT INTO pistonchest VALUES('1.8')");
            logger.info("[PistonChest] Update to 1.8 Complete");
        }
        logger.info("[PistonChest] Database up to date.");
    }

    /**
     * Reads the version column straight from the result set. Any exception, such as a missing
     * table, gives "0".
     */
    public String getVersion() {
        String sql = "SELECT * FROM pistonchest";
        try (ResultSet rs = getResults(sql)) {
            return rs.getString("version");
        } catch(Exception e) {
            // table doesn't exist
            return "0";
        }
    }

    /**
     * Rewrites the version in every row of the pistonchest table.
     */
    public void updateVersion(String version) {
        String sql = "UPDATE pistonchest SET version = ?";
        query(sql, version);
    }

	/**
	 * Builds the full schema for a new file. The version row gets the plugin's declared version,
	 * which updateScripts compares against on later starts.
	 */
	public void createTables(){
		String sql = "CREATE TABLE IF NOT EXISTS \"main\".\"pistons\" (\"piston_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"player_name\" VARCHAR(20), \"password\" VARCHAR(100), \"location_x\" INTEGER NOT NULL  DEFAULT 0, \"location_y\" INTEGER NOT NULL  DEFAULT 0, \"location_z\" INTEGER NOT NULL  DEFAULT 0, \"world\" VARCHAR(100), \"settings\" VARCHAR(500))";
		query(sql);
		sql = "CREATE TABLE IF NOT EXISTS \"main\".\"events\" (\"event_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"player_name\" VARCHAR(20) NOT NULL , \"event_name\" VARCHAR(20) NOT NULL, \"event_value\" VARCHAR(100))";
		query(sql);
        sql = "CREATE TABLE IF NOT EXISTS \"main\".\"piston_abilities\" (\"piston_id\" INTEGER NOT NULL , \"piston_ability\" VARCHAR(20) NOT NULL, \"level\" INTEGER NOT NULL DEFAULT 0, FOREIGN KEY (piston_id) REFERENCES pistons(piston_id) ON DELETE CASCADE ON UPDATE CASCADE, CONSTRAINT p PRIMARY KEY (piston_id, piston_ability) )";
        query(sql);
        sql = "CREATE TABLE IF NOT EXISTS \"main\".\"pistonchest\" (\"version\" VARCHAR (10) NOT NULL PRIMARY KEY )";
        query(sql);
        sql = "INSERT INTO pistonchest VALUES(?)";
        query(sql, plugin.getDescription().getVersion());
	}
	/**
	 * Casts the block coordinates to int, then reads the inserted row back through
	 * getPiston(Block) to obtain its generated id, caching it in pistonInfo.
	 */
	public PistonInfo registerPiston(Player player, Block block){
		if(CONNECTED){
			Location bLoc = block.getLocation();
			String pname = player.getName();
			String world = block.getWorld().getName();
			int x = (int) bLoc.getX();
			int y = (int) bLoc.getY();
			int z = (int) bLoc.getZ();
			String sql = "insert into pistons (player_name, location_x, location_y, location_z, world) values (?,"+x+","+y+","+z+", ?)";
			query(sql, pname, world);
			pistonInfo = getPiston(block);
			return pistonInfo;
		}
		return null;
	}
	/**
	 * Finds the record by location first and then deletes it by id.
	 */
	public void unregisterPiston(Block block){
		unregisterPiston(getPiston(block));
	}
    /**
     * Requires a non-null record, because the id is read before the delete.
     */
    public void unregisterPiston(PistonInfo pInfo){
    	if(CONNECTED){
			String sql = "DELETE FROM pistons WHERE piston_id = " + pInfo.getID();
			query(sql);
    	}
    }
    
    public void setAllow(String perm){
    	
    }
    
    public void setPistonExtension(PistonInfo pInfo, int extended){
    	String sql = "update pistons set extended = "+extended+" where piston_id = "+pInfo.getID();
    	query(sql);
    }
    
    /**
     * Matches the row by block coordinates and world name rather than by id.
     */
    public void setPassword(String pass, Block block){
    	if(CONNECTED){
			int x = (int) block.getLocation().getX();
			int y = (int) block.getLocation().getY();
			int z = (int) block.getLocation().getZ();
			String sql = "update pistons set password = ? where location_x = "+x+" and location_y = "+y+" and location_z = "+z+" and world = ?";
			query(sql, pass, block.getWorld().getName());
    	}
    }
    
    public PistonInfo getPiston(){
    	return pistonInfo;
    }
    
    /**
     * The LEFT JOIN keeps pistons that have no abilities. group_concat folds their abilities into
     * one column of "name:level" pairs joined by commas, for example
     * "chest_access:0,super_push:2", which PistonInfo parses. A piston without abilities gets null
     * in that column.
     */
    public PistonInfo getPiston(int ID){
    	if (CONNECTED){
	    	String sql = "SELECT p.*, group_concat(piston_ability || ':' || level) abilities FROM pistons p LEFT JOIN piston_abilities pa ON pa.piston_id = p.piston_id WHERE p.piston_id = " + ID + " " +
                         "GROUP BY p.piston_id";
			try (ResultSet rs = getResults(sql)) {
				if(rs.next()){
					return new PistonInfo(rs);
				}
				else
					return null;
			}
			catch(Exception ex){
				logger.info("[PistonChest] Error using the SQL database in PistonDatabase getPiston.");
				return null;
			}
    	}
    	return null;
    }
    
    /**
     * Uses the same join as getPiston(int) but is keyed by coordinates and world. It returns null
     * when the piston is unregistered, when there is no connection, or on any error.
     */
    public PistonInfo getPiston(Block block){
    	if (CONNECTED){
			int x = (int) block.getLocation().getX();
			int y = (int) block.getLocation().getY();
			int z = (int) block.getLocation().getZ();
			String world = block.getLocation().getWorld().getName();
	    	String sql = "SELECT p.*, group_concat(piston_ability || ':' || level) abilities FROM pistons p LEFT JOIN piston_abilities pa ON pa.piston_id = p.piston_id WHERE location_x = " + x + " AND location_y = " + y +
                    " AND location_z = " + z + " " +
                    "AND world = ? " +
                    "GROUP BY p.piston_id";
			try (ResultSet rs = getResults(sql, world)) {
				if(rs.next()){
					return new PistonInfo(rs);
				}
				else
					return null;
			}
			catch(Exception ex){
				logger.info("[PistonChest] Error using the SQL database in PistonDatabase getPiston.");
				return null;
			}
    	}
    	return null;
    }

    public void addAbility(Block block, PistonAbility ability, Integer level) {
        PistonInfo pInfo = getPiston(block);
        addAbility(pInfo, ability, level);
    }
	
	/**
	 * Checks for a duplicate against the in-memory abilities of pInfo, not the table. The owner is
	 * messaged in both the added and the duplicate case, and PistonInfo.addAbility updates its own
	 * map after this call.
	 */
	public void addAbility(PistonInfo pInfo, PistonAbility ability, Integer level){
		if(pInfo!=null){
            if (!pInfo.hasAbility(ability)) {
                query("INSERT INTO piston_abilities (piston_id, piston_ability, level) VALUES " +
                      "(" + pInfo.getID() + ", " +
                       "'" + ability + "'," +
                             level + ")");
                pInfo.getPlayer().sendMessage(ChatColor.GREEN+"Piston ability '"+ability+"' successfully added!");
            }
            else pInfo.getPlayer().sendMessage(ChatColor.WHITE+"Error that piston already has that ability!");
		}
		else logger.info("[PistonChest] Error Piston Info is null");
	}
	
	public void removeAbility(Block block, PistonAbility ability) {
        PistonInfo pInfo = getPiston(block);
        removeAbility(pInfo, ability);
	}
    
    /**
     * Does nothing for a null record and otherwise mirrors addAbility, deleting the row and
     * messaging the owner.
     */
    public void removeAbility(PistonInfo pInfo, PistonAbility ability){
    	if(pInfo != null) {
    		if (pInfo.hasAbility(ability)) {
    			query("DELETE FROM piston_abilities WHERE piston_id = " + pInfo.getID() + " AND " +
                      "piston_ability = '" + ability + "'");
    			pInfo.getPlayer().sendMessage(ChatColor.GREEN+"Piston ability '"+ability+"' successfully removed!");
    		}
    		else pInfo.getPlayer().sendMessage(ChatColor.WHITE+"Error that piston does not have that ability!");
    	}
    }
	
	/**
	 * Returns true when a piston row exists at the block's coordinates and world.
	 */
	public boolean isRegisteredPiston(Block piston){
		if(getPiston(piston) == null) return false;
		return true;
	}
	
	/**
	 * Runs SQL whose values are already inlined. Errors are logged and swallowed, so callers
	 * cannot tell whether a write failed.
	 */
	private void query(String sql){
	    try (Statement statement = conn.createStatement()) {
	    	statement.execute(sql);
			} 
	    	catch (SQLException e) {logger.info(e.toString());} 
	    	catch (Exception e) {logger.info(e.toString());}
	    }
	
	// runs a statement with '?' placeholders bound to the given values
	private void query(String sql, String... params){
	    try (PreparedStatement statement = conn.prepareStatement(sql)) {
	    	// JDBC parameter indexes start at 1, hence i + 1, and every value is bound as a
	    	// string.
	    	for (int i = 0; i < params.length; i++) statement.setString(i + 1, params[i]);
	    	statement.execute();
			} 
	    	catch (SQLException e) {logger.info(e.toString());} 
	    	catch (Exception e) {logger.info(e.toString());}
	    }
	
	/**
	 * Returns null when the query fails. The statement closes with the returned result set, which
	 * the caller closes.
	 */
	public ResultSet getResults(String sql) {
		ResultSet rs = null;
		try {
	    	Statement statement = conn.createStatement();
	    	statement.closeOnCompletion();
	    	rs = statement.executeQuery(sql);
			} 
	    	catch (SQLException e) {logger.info(e.toString());} 
	    	catch (Exception e) {logger.info(e.toString());}
	    return rs;
    }

	// runs a query with '?' placeholders bound to the given values
	private ResultSet getResults(String sql, String... params) {
		ResultSet rs = null;
		try {
	    	PreparedStatement statement = conn.prepareStatement(sql);
	    	statement.closeOnCompletion();
	    	// Binds parameters the same way as the write helper, with the statement closing when
	    	// its result set does.
	    	for (int i = 0; i < params.length; i++) statement.setString(i + 1, params[i]);
	    	rs = statement.executeQuery();
			} 
	    	catch (SQLException e) {logger.info(e.toString());} 
	    	catch (Exception e) {logger.info(e.toString());}
	    return rs;
    }

    /**
     * Updates only abilities already in the map of pInfo and leaves that map's level untouched, so
     * getAbilityLevel returns the old value until the record is reloaded.
     */
    public void setAbilityLevel(PistonInfo pInfo, PistonAbility ability, int level) {
        if (pInfo.hasAbility(ability)) {
            query("UPDATE piston_abilities SET level = " + level + " WHERE piston_id = " + pInfo.getID() + " AND piston_ability = '" + ability + "'");
        }
    }
}
