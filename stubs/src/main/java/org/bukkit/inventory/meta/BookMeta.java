// Stand-in for the Bukkit API: a book's title and pages.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    private String title;
    private List<String> pages = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    /**
     * Returns nothing here, while Bukkit's BookMeta.setTitle returns a boolean.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    public void setPages(List<String> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public String toString() {
        return super.toString() + " title=" + title + " pages=" + pages;
    }
}
