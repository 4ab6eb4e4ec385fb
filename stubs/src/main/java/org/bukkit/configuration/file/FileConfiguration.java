// Stand-in for the server API: a plug-in's config.yml, read with SnakeYAML; a key it lacks is
// read from the defaults. Paths are keys joined by dots.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Object values, defaults;

	/**
	 * Unlike the server API's abstract configuration class, this one reads both the file and the
	 * defaults as soon as it is built.
	 */
	public FileConfiguration(File file, URL defaults) throws IOException {
		values = file.exists() ? load(new FileInputStream(file)) : null;
		this.defaults = defaults == null ? null : load(defaults.openStream());
	}

	private static Object load(InputStream in) throws IOException {
		try (in) {
			return new Yaml().load(in);
		}
	}

	private static Object find(Object node, String path) {
		for (String key : path.split("\\."))
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		return node;
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> values)
			for (Object o : values) list.add(String.valueOf(o));
		return list;
	}
}
