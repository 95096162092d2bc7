// Stand-in for the Bukkit API: what the scheduler, the event registry and helper classes take as
// "a plugin"; everything a plugin does is in JavaPlugin.
package org.bukkit.plugin;

public abstract class Plugin {
}
