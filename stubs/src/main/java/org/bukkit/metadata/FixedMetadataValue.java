// Stand-in for the server API: a metadata value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
	private final Plugin owner;
	private final Object value;

	public FixedMetadataValue(Plugin owner, Object value) {
		this.owner = owner;
		this.value = value;
	}

	/**
	 * Any non-number counts as 0; the server API first tries to parse its string form.
	 */
	private Number number() { return value instanceof Number n ? n : 0; }

	public Object value() { return value; }
	public int asInt() { return number().intValue(); }
	public float asFloat() { return number().floatValue(); }
	public double asDouble() { return number().doubleValue(); }
	public long asLong() { return number().longValue(); }
	public short asShort() { return number().shortValue(); }
	public byte asByte() { return number().byteValue(); }
	public boolean asBoolean() { return Boolean.TRUE.equals(value); }
	public String asString() { return String.valueOf(value); }
	public Plugin getOwningPlugin() { return owner; }
	public void invalidate() {}
}
