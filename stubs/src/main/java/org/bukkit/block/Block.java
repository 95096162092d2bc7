// Stand-in for the Bukkit API: the block a sign stands on; it only remembers being broken.
package org.bukkit.block;

public class Block {
    private boolean broken;

    public boolean breakNaturally() {
        broken = true;
        return true;
    }

    public boolean isBroken() {
        return broken;
    }
}
