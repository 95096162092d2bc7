// Stand-in for the Bukkit API: a player's 36 slots; slot 0 is the hand. getContents hands out the
// stacks themselves, so a change to one stays in the inventory.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private final ItemStack[] contents = new ItemStack[36];

    public PlayerInventory() {
        super("container.inventory");
    }

    public ItemStack[] getContents() {
        return contents;
    }

    public ItemStack getItemInHand() {
        return contents[0] != null ? contents[0] : new ItemStack(Material.AIR);
    }

    /** Puts a stack into the hand; what the hand held moves to the first free slot. */
    public void setItemInHand(ItemStack item) {
        for (int slot = 1; slot < contents.length && contents[0] != null; slot++) {
            if (contents[slot] == null) {
                contents[slot] = contents[0];
                contents[0] = null;
            }
        }
        contents[0] = item;
    }
}
