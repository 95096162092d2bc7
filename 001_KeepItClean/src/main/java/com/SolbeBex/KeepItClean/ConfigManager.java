package com.SolbeBex.KeepItClean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each loaded YAML file of the plugin's data folder under its file name.
 */
public class ConfigManager {
    private static final Map<String, FileConfiguration> configs = new HashMap<>();

    /**
     * Reads plugins/<plugin name>/<fileName>; a missing file gives an empty configuration.
     */
    public static void load(JavaPlugin plugin, String fileName) {
        configs.put(fileName, YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), fileName)));
    }

    public static FileConfiguration get(String fileName) {
        return configs.get(fileName);
    }
}
