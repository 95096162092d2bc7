// Stand-in for the Bukkit API: what a plugin jar's plugin.yml says: name, version, main class
// and the names of its commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> yaml = new Yaml().load(in);
        name = String.valueOf(yaml.get("name"));
        version = String.valueOf(yaml.get("version"));
        main = String.valueOf(yaml.get("main"));
        Object declared = yaml.get("commands");
        commands = declared instanceof Map ? ((Map<String, ?>) declared).keySet() : Collections.emptySet();
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
