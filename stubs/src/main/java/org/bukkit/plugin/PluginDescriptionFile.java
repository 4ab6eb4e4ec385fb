// Stand-in for the server API: what a plugin.yml says of its plug-in.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final String name, version, main;
	private final Set<String> commands;

	public PluginDescriptionFile(String name, String version, String main, Set<String> commands) {
		this.name = name;
		this.version = version;
		this.main = main;
		this.commands = commands;
	}

	public static PluginDescriptionFile load(InputStream in) throws IOException {
		try (in) {
			Map<String, Object> yml = new Yaml().load(in);
			Map<?, ?> commands = (Map<?, ?>) yml.getOrDefault("commands", Map.of());
			// A missing key becomes the text "null" here instead of failing with an
			// InvalidDescriptionException.
			return new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
					String.valueOf(yml.get("main")), Set.copyOf(commands.keySet().stream().map(String::valueOf).toList()));
		}
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getMain() { return main; }
	public Set<String> getCommands() { return commands; }
}
