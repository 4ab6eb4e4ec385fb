// Stand-in for the server API: metadata on a block or an entity, one value per key and plug-in.
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public abstract class Metadatable {
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

	public void setMetadata(String key, MetadataValue value) {
		removeMetadata(key, value.getOwningPlugin());
		metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return new ArrayList<>(metadata.getOrDefault(key, List.of()));
	}

	public boolean hasMetadata(String key) {
		return !metadata.getOrDefault(key, List.of()).isEmpty();
	}

	public void removeMetadata(String key, Plugin owner) {
		metadata.getOrDefault(key, new ArrayList<>()).removeIf(v -> v.getOwningPlugin() == owner);
	}
}
