package com.solbebex.KeepItClean;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

/**
 * A dropped book's title and pages, kept in a copy of its meta until setItemMeta takes it back.
 */
public class book {
    private final BookMeta meta;

    public book(ItemStack item) {
        meta = (BookMeta) item.getItemMeta();
    }

    public String getTitle() {
        return meta.getTitle();
    }

    public void setTitle(String title) {
        meta.setTitle(title);
    }

    public List<String> getPages() {
        return meta.getPages();
    }

    public void setPages(ArrayList<String> pages) {
        meta.setPages(pages);
    }

    public BookMeta getMeta() {
        return meta;
    }
}
