/*
 * Passes player-written text to KeepItClean.checkIsOffending and scrubs the item or cancels the
 * event on a hit; the text comes from item names and lore, dropped items and books, sign lines and
 * some commands. The constructor registers the instance with the plugin manager, so constructing
 * it in onEnable is all the wiring these handlers need. Each handler tags its check with a type
 * string (ITEM-NAME, ITEM-META, BOOKTITLE, BOOKENTRY, SIGN, COMMAND), which checkIsOffending
 * forwards in its report. An offending item gets the display name "***REMOVED***" and a single
 * purple lore line with the same text.
 */
package com.solbebex.KeepItClean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class KeepItCleanListener implements Listener {

    /**
     * Every match and report is delegated to this plugin's checkIsOffending.
     */
    private final KeepItClean plugin;
    
    public KeepItCleanListener(KeepItClean plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onInventoryClose (InventoryCloseEvent event) {
        
        // The closing entity is cast to Player, because checkIsOffending needs one for its report.
        Player player = (Player) event.getPlayer();
        PlayerInventory inventory = player.getInventory();
        
        // Scans the player's own inventory rather than the inventory that was closed; the return
        // statements below mean at most one item is scrubbed per close.
        for (ItemStack item : inventory.getContents()) {
            // Items without a display name are skipped, so their lore is not checked either.
            if (item != null && item.getItemMeta().getDisplayName() != null) {
                if (plugin.checkIsOffending(ChatColor.stripColor(item.getItemMeta().getDisplayName()), player, "ITEM-NAME")) {
                    ItemMeta im = item.getItemMeta();
                    ArrayList<String> lore = new ArrayList<String>();
                    lore.add(ChatColor.DARK_PURPLE + "***REMOVED***");
                    im.setDisplayName("***REMOVED***");
                    im.setLore(lore);
                    item.setItemMeta(im);
                    return;
                }
                // Lore is checked line by line; the first offending line replaces both the whole
                // lore and the name.
                if (item.getItemMeta().hasLore()) {
                    List<String> itemLores = item.getItemMeta().getLore();
                    for (String thisLore : itemLores) {
                        if (plugin.checkIsOffending(ChatColor.stripColor(thisLore), player, "ITEM-META")) {
                            ItemMeta im = item.getItemMeta();
                            ArrayList<String> lore = new ArrayList<String>();
                            lore.add(ChatColor.DARK_PURPLE + "***REMOVED***");
                            im.setDisplayName("***REMOVED***");
                            im.setLore(lore);
                            item.setItemMeta(im);
                            return;                        
                        }
                    }
                }
            }
        }
        
    }

    @EventHandler
    public void onInventoryDrop (PlayerDropItemEvent event) {

        Boolean sworn = false;
        // The dropped stack and the held stack are compared later, so the held stack can get the
        // same new meta.
        ItemStack thisItem = event.getItemDrop().getItemStack();
        ItemStack is = event.getPlayer().getItemInHand();

        // Books are checked whatever their display name; other items only when they have one,
        // since their check reads it.
        if (thisItem != null) {
            if (thisItem.getType().equals(Material.WRITTEN_BOOK) || thisItem.getType().equals(Material.BOOK_AND_QUILL)) {
                // Wraps the dropped stack so its title, pages and meta can be read and rewritten.
                book Book = new book(thisItem);
                if (Book.getTitle() != null) {
                    if (plugin.checkIsOffending(Book.getTitle(), event.getPlayer(), "BOOKTITLE")) {
                        // The book contains some sort of offence in the title. :(
                        sworn = true;
                        Book.setTitle("*****");
                    }
                }
                ArrayList<String> pages = new ArrayList<String>();
                for (String s : Book.getPages()) {
                    // Each page is checked line by line, and every kept or masked line is followed
                    // by a newline when the page is rebuilt, so "ok\nbad" becomes "ok\n*******\n".
                    String[] lines = s.split("\n");
                    ArrayList<String> newlines = new ArrayList<String>();
                    for (String l : lines) {
                        if (plugin.checkIsOffending(l, event.getPlayer(), "BOOKENTRY")) {
                            sworn = true;
                            newlines.add("*******");
                        } else {
                            newlines.add(l);
                        }
                    }
                    StringBuilder page = new StringBuilder();
                    Iterator<String> it = newlines.iterator();
                    while (it.hasNext()) {
                        String n = it.next();
                        page.append(n);
                        page.append("\n");
                    }
                    pages.add(page.toString());
                }
                // The meta is written back only when the title or at least one line was replaced.
                if (sworn) {
                    Book.setPages(pages);
                    // The new meta goes on the dropped stack, and on the held stack when that is the
                    // rest of the dropped one.
                    if (is.isSimilar(thisItem)) is.setItemMeta(Book.getMeta());
                    thisItem.setItemMeta(Book.getMeta());
                }
                return;
            } else if (thisItem.getItemMeta().getDisplayName() != null) {
                // As in onInventoryClose, a hit on the name returns before the lore is read, and
                // only the first offending lore line is acted on.
                if (plugin.checkIsOffending(ChatColor.stripColor(thisItem.getItemMeta().getDisplayName()), event.getPlayer(), "ITEM-NAME")) {
                    ItemMeta im = thisItem.getItemMeta();
                    ArrayList<String> lore = new ArrayList<String>();
                    lore.add(ChatColor.DARK_PURPLE + "***REMOVED***");
                    im.setDisplayName("***REMOVED***");
                    im.setLore(lore);
                    // The dropped stack, and the held stack when it is the rest of the dropped one,
                    // get the scrubbed meta.
                    if (is.isSimilar(thisItem)) is.setItemMeta(im);
                    thisItem.setItemMeta(im);
                    return;
                }
                if (thisItem.getItemMeta().hasLore()) {
                    List<String> itemLores = thisItem.getItemMeta().getLore();
                    for (String thisLore : itemLores) {
                        if (plugin.checkIsOffending(ChatColor.stripColor(thisLore), event.getPlayer(), "ITEM-META")) {
                            ItemMeta im = thisItem.getItemMeta();
                            ArrayList<String> lore = new ArrayList<String>();
                            lore.add(ChatColor.DARK_PURPLE + "***REMOVED***");
                            im.setDisplayName("***REMOVED***");
                            im.setLore(lore);
                            if (is.isSimilar(thisItem)) is.setItemMeta(im);
                            thisItem.setItemMeta(im);
                            return;                        
                        }
                    }
                }
            }
        }
    }
    
    
    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        // The lines are trimmed and each is followed by one space, so "bad", "wo", "rd", ""
        // becomes "bad wo rd  ", which checkIsOffending then joins into "badword".
        String[] lines = event.getLines();
        StringBuilder builder = new StringBuilder();
        for (String s: lines) {
             builder.append(s.trim() + " ");
        }
        
        if (plugin.checkIsOffending(builder.toString(), event.getPlayer(), "SIGN")) {
            // Cancelling keeps the new text off the sign, and breakNaturally then removes the
            // block and drops it as an item.
            event.setCancelled(true);
            event.getBlock().breakNaturally();
            return;
        }
        
    }
    
    
    @EventHandler
    public void onPlayerCommandPreprocessEvent (PlayerCommandPreprocessEvent event) {
        
        // Lowercased before both the command-word test and the check, so the capitals rule in
        // cleanseMessage has nothing to act on.
        String msg = event.getMessage().toLowerCase();
        Player player = event.getPlayer();
        
        // Only lines containing "nick" anywhere, or any listed word as a whole word anywhere, are
        // checked: "/msg bob hi" matches through \bmsg\b, "/home a" matches through \ba\b, and
        // "/spawn" is not checked.
        if (msg.contains("nick") || msg.matches(".*?\\bme\\b.*?") || msg.matches(".*?\\ba\\b.*?") || msg.matches(".*?\\br\\b.*?") || msg.matches(".*?\\bw\\b.*?") || msg.matches(".*?\\bm\\b.*?") || msg.matches(".*?\\bsay\\b.*?")
                   || msg.matches(".*?\\bt\\b.*?") || msg.matches(".*?\\blore\\b.*?") || msg.matches(".*?\\bmsg\\b.*?") || msg.matches(".*?\\bemsg\\b.*?") || msg.matches(".*?\\ber\\b.*?")
                   || msg.matches(".*?\\breply\\b.*?") || msg.matches(".*?\\bereply\\b.*?") || msg.matches(".*?\\bemail\\b.*?") || msg.matches(".*?\\baction\\b.*?") || msg.matches(".*?\\bdescribe\\b.*?")
                   || msg.matches(".*?\\beme\\b.*?") || msg.matches(".*?\\beaction\\b.*?") || msg.matches(".*?\\bedescribe\\b.*?") || msg.matches(".*?\\betell\\b.*?")
                   || msg.matches(".*?\\bewhisper\\b.*?") || msg.matches(".*?\\bpm\\b.*?") || msg.matches(".*?\\bwhisper\\b.*?") || msg.matches(".*?\\bmail\\b.*?") || msg.matches(".*?\\btell\\b.*?")
                   || msg.matches(".*?\\bbroadcast\\b.*?") || msg.matches(".*?\\bparty\\b.*?") || msg.matches(".*?\\bserver\\b.*?") || msg.matches(".*?\\bplore\\b.*?") || msg.matches(".*?\\bmeta\\b.*?")) {
            // The COMMAND type keeps spaces in checkIsOffending, so a match must lie within the
            // text as typed; a hit cancels the command.
            if (plugin.checkIsOffending(msg, player, "COMMAND")) {
                event.setCancelled(true);
            }
        }
    }

    
    /**
     * Collapses runs of a repeated symbol to one copy, as KeepItClean.stripSpamChars does, but
     * also collapses "&" and leaves runs of "+" and "-" as they are.
     */
    public String stripSpamChars(String inputString) {
        String returnString = inputString;

        returnString = returnString.replaceAll("\\!+", "!");
        returnString = returnString.replaceAll("\\@+", "@");
        returnString = returnString.replaceAll("\\#+", "#");
        // "\\$" in the replacement stands for a literal dollar sign, because a bare "$" would
        // begin a group reference.
        returnString = returnString.replaceAll("\\$+", "\\$");
        returnString = returnString.replaceAll("\\%+", "%");
        returnString = returnString.replaceAll("\\^+", "^");
        returnString = returnString.replaceAll("\\&+", "&");
        returnString = returnString.replaceAll("\\*+", "*");
        returnString = returnString.replaceAll("\\<+", "<");
        returnString = returnString.replaceAll("\\>+", ">");
        returnString = returnString.replaceAll("\\?+", "?");
        // Two or more slashes become "//", and a single slash is untouched.
        returnString = returnString.replaceAll("\\//+", "//");
        returnString = returnString.replaceAll("\\|+", "|");
        returnString = returnString.replaceAll("\\[+", "[");
        returnString = returnString.replaceAll("\\]+", "]");
        returnString = returnString.replaceAll("\\(+", "(");
        returnString = returnString.replaceAll("\\)+", ")");
        returnString = returnString.replaceAll("\\}+", "}");
        returnString = returnString.replaceAll("\\{+", "{");
        returnString = returnString.replaceAll("\\=+", "=");
        returnString = returnString.replaceAll("\\.+", ".");

        return returnString;
    }
}
