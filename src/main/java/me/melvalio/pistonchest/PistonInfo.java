/*
 * Holds one pistons row in memory, built from a ResultSet produced by PistonDatabase's joined
 * query. It also keeps a map from ability to level, parsed from the aggregated ninth column.
 * Adding or removing an ability writes to the plugin's database first and then updates the map,
 * but setAbilityLevel only writes the table. Player, world, location and block are looked up live
 * from the server using the stored name and coordinates.
 */
package me.melvalio.pistonchest;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PistonInfo {
    private static Logger logger = Logger.getLogger("Minecraft");
    private int piston_id;
    private String player_name;
    private String password;
    private int location_x;
    private int location_y;
    private int location_z;
    private String world;
    private String settings;
    private HashMap<PistonAbility, Integer> abilities = new HashMap<PistonAbility, Integer>();
	
	/**
	 * Reads columns by position, so it depends on the pistons column order followed by the
	 * abilities column. For example, "chest_access:0,super_push:2" gives two map entries, and
	 * unknown ability names are skipped. SQL errors are logged and leave the remaining fields at
	 * their defaults.
	 */
	public PistonInfo(ResultSet rs){
		try {
			piston_id = rs.getInt(1);
			player_name = rs.getString(2);
			password = rs.getString(3);
            location_x = rs.getInt(4);
            location_y = rs.getInt(5);
            location_z = rs.getInt(6);
			world = rs.getString(7);
            settings = rs.getString(8);
            String abilityList = rs.getString(9);
            if (abilityList != null && abilityList.length()>0) {
                String[] list = abilityList.split(",");
                for (String entry : list) {
                    String[] data = entry.split(":");
                    PistonAbility pa = PistonAbility.getAbility(data[0]);
                    if (pa!=null) abilities.put(pa, Integer.parseInt(data[1]));
                }
            }
		} catch (SQLException ex) {
			logger.info("[Piston Chest] Error processing piston info! "+ex.getMessage());
		}
	}
	
	public boolean hasPassword(){
		return (password != null);
	}
	
	public int getID(){
		return piston_id;
	}
    
    public void removeAbility(PistonAbility ability) {
        PistonChest.getInstance().getPistonDB().removeAbility(this, ability);
        abilities.remove(ability);
    }

    public void setAbilityLevel(PistonAbility ability, int level) {
        PistonChest.getInstance().getPistonDB().setAbilityLevel(this, ability, level);
    }

    /**
     * Unboxes the map value, so call it only for abilities that hasAbility reports.
     */
    public int getAbilityLevel(PistonAbility ability) {
        return abilities.get(ability);
    }

    public void addAbility(PistonAbility ability) {
        addAbility(ability, 0);
    }

    public void addAbility(PistonAbility ability, Integer level) {
        PistonChest.getInstance().getPistonDB().addAbility(this, ability, level);
        abilities.put(ability, level);
    }
    
	public void setLocation(int x, int y, int z){
		location_x = x;
		location_y = y;
		location_z = z;
	}

	/**
	 * Looks the owner up by name among online players; the result is null when the owner is not
	 * online.
	 */
	public Player getPlayer(){
		return PistonChest.getInstance().getServer().getPlayer(player_name);
	}
	
	public Location getLocation(){
		return new Location(getWorld(),location_x, location_y, location_z);
	}
	
	public Block getPiston(){
		return getLocation().getBlock();
	}
	
	/**
	 * Returns an empty string when no password is set, and that is the value Integration compares
	 * against the LWC password.
	 */
	public String getPassword(){
		if (password == null) return "";
		return password;
	}
	
	public World getWorld(){
		return PistonChest.getInstance().getServer().getWorld(world);
	}
	
	public String getPlayerName(){
		return player_name;
	}
    
	public boolean hasAbility(PistonAbility ability){
		return abilities.containsKey(ability);
	}

    /**
     * Returns a live view of the map's keys, so later add and remove calls show through it.
     */
    public Set<PistonAbility> getAbilities() {
        return abilities.keySet();
    }
    
	public String getSettings(){
		return settings;
	}
	
	/**
	 * Compares the owner name ignoring case.
	 */
	public boolean belongsTo(Player player){
		if(this.getPlayerName().equalsIgnoreCase(player.getName())) return true;
		return false;
	}
	public String toString(){
		String info = 	"piston_id: "+this.piston_id+
						"\n player_name: "+this.player_name+
						"\n world:"+this.world+
						"\n location: "+this.getLocation().toString()+
						"\n settings: "+getAbilities();
		return info;
	} 
}
