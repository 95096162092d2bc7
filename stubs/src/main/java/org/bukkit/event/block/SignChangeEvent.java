// Stand-in for the Bukkit API: a player wrote the four lines of a sign.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event {
    private final Block block = new Block();
    private final String[] lines;

    public SignChangeEvent(Player player, String[] lines) {
        super(player);
        this.lines = lines;
    }

    public Block getBlock() {
        return block;
    }

    public String[] getLines() {
        return lines;
    }
}
