// Stand-in for the Bukkit API: the stand-in keeps no defaults, so there is nothing to copy.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    public FileConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
