// Stand-in for the Bukkit API: an inventory known by its name, e.g. "Repair" for an anvil.
package org.bukkit.inventory;

public class Inventory {
    private final String name;

    public Inventory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
