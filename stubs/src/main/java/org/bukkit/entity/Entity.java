// Stand-in for the server API: something in the world with a place, a velocity and metadata.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public class Entity extends Metadatable {
	private final EntityType type;
	private final UUID id = UUID.randomUUID();
	private final Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private boolean valid = true;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
		location.getWorld().getEntities().add(this);
	}

	public EntityType getType() { return type; }
	public UUID getUniqueId() { return id; }
	public Location getLocation() { return location.clone(); }
	public Vector getVelocity() { return velocity.clone(); }
	public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
	public boolean isValid() { return valid; }

	public void remove() {
		valid = false;
		location.getWorld().getEntities().remove(this);
	}

	/** One tick of flight: no gravity, no drag. */
	public void move() {
		location.add(velocity);
	}
}
