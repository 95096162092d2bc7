// Stand-in for the Bukkit API: a stack of one material; its meta is handed out and taken back as
// copies, as on a real server. Books carry a BookMeta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        boolean book = type == Material.WRITTEN_BOOK || type == Material.BOOK_AND_QUILL;
        meta = book ? new BookMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta.clone();
        return true;
    }

    /** The same material and meta, the meta compared by all that its text shows. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && meta.toString().equals(stack.meta.toString());
    }

    @Override
    public String toString() {
        return type + " " + meta;
    }
}
