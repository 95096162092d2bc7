/*
 * Filters what players write in chat, in chat-like commands, on signs, in dropped books and in
 * item names, and keeps per-player warning counts in memory while they are online. Every text
 * check goes through the plugin's checkIsOffending, whose returned array is read here as
 * replacement text, offending words, a "warn" flag and a warning message. The join and quit
 * handlers move counts between a per-player YAML file and the plugin's counts and finalWarnings
 * maps, keyed by UUID string. Exemptions and mutes are looked up by player name instead. Building
 * the listener is enough to register it.
 */
package com.SolbeBex.KeepItClean;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class KeepItCleanListener implements Listener {
    private final KeepItClean plugin;

    public KeepItCleanListener(KeepItClean plugin) {
        // Registration happens before the plugin field is set; nothing in the constructor fires
        // events, so the handlers still see the assigned field.
        plugin.getServer().getPluginManager().registerEvents(this, plugin); // Registers events
        this.plugin = plugin;
    }
    
    @EventHandler
    public void playerJoin(PlayerJoinEvent Join) {
        //on player join checks how many swears they have "on-hold"
        Player player = Join.getPlayer();
        // One file per player, named by UUID, so counts survive name changes even though exemption
        // and mute checks below use names.
        File playerfile = new File("plugins/"+plugin.pdfFile.getName()+"/users/"+player.getUniqueId().toString()+".yml");
        YamlConfiguration playeryml = YamlConfiguration.loadConfiguration(playerfile);
        if (playerfile.exists()){
            // Maps are filled only when the file exists, so a first-time player has no entries
            // until something else adds them; getInt yields 0 for a missing key.
            plugin.counts.put(player.getUniqueId().toString(), playeryml.getInt("swearCount"));
            plugin.finalWarnings.put(player.getUniqueId().toString(), playeryml.getInt("finalCount"));
        }
        if (plugin.configOnLoadBroadcast){
            plugin.sendToPlayer(plugin.configLoginMessage, player);
        }
        // Exempt players get this notice whether or not the login broadcast is on; the warning
        // summary is shown only to non-exempt players with broadcast enabled.
        if (plugin.exemptPlayers.contains(player.getName())){
            plugin.sendToPlayer("You can not receive warnings.", player);
        }else if (plugin.configOnLoadBroadcast){
            plugin.sendToPlayer(plugin.getWarningsString(player), player);
        }
    }
    
    @EventHandler
    public void onPlayerLogout(PlayerQuitEvent Logout) {
        //saves amounts in playerdata when the player leaves
        Player player = Logout.getPlayer();
        plugin.savePlayerData(player);
        // Dropping the map entries after saving means the next join reads the counts back from the
        // file rather than from memory.
        plugin.counts.remove(player.getUniqueId().toString());
        plugin.finalWarnings.remove(player.getUniqueId().toString());
    }
    
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent close) {
        //for renaming items with offending names
        Player player = (Player) close.getPlayer();
        if (!plugin.exemptPlayers.contains(player.getName())){
            // Only the anvil ("Repair") and the player's own inventory ("container.crafting")
            // trigger the scan, but the scan always covers the player's inventory, not the closed
            // container.
            String type = close.getInventory().getName();
            PlayerInventory inventory = player.getInventory();
            if (type.equals("Repair") || type.equals("container.crafting") ){
                // The loop stops at the first item it renames, so at most one item is renamed per
                // close; other offending names wait for a later close.
                for(ItemStack item:inventory.getContents()){
                    if(item != null){
                        ItemMeta meta = item.getItemMeta();
                        // Only named items are checked.
                        if (meta.getDisplayName() != null && meta.getDisplayName() != ""){
                            // The item text is checked with the "ITEMNAME" context; any hit
                            // replaces the whole display name with the fixed text "Invalid".
                            String[] returnArray = plugin.checkIsOffending(meta.getDisplayName(), player, "ITEMNAME", plugin.configAdvancedFilter, true);
                            if (returnArray[2] == "warn"){
                                meta.setDisplayName("Invalid");
                                item.setItemMeta(meta);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    
    
    @EventHandler
    public void onInventoryDrop(PlayerDropItemEvent drop) {
        //checks all text in dropped books. Uses complex loop.
        
        Player player = drop.getPlayer();
        if (!plugin.exemptPlayers.contains(player.getName())){
            // Becomes true on the first offending title or line and stays true, so one warning
            // covers every hit found in the book.
            Boolean sworn = false;
            ItemStack thisItem = drop.getItemDrop().getItemStack();
            StringBuilder warnings = new StringBuilder();
            StringBuilder offendingWords = new StringBuilder();
            if(thisItem != null && (thisItem.getType().equals(Material.WRITTEN_BOOK) || thisItem.getType().equals(Material.BOOK_AND_QUILL))){
                book Book = new book(thisItem);
                if (Book.getTitle() != null){
                    // Book checks pass false as the last argument, and this handler issues a
                    // single addWarning at the end with all collected messages and words.
                    String[] title = plugin.checkIsOffending(Book.getTitle(), drop.getPlayer(), "BOOKTITLE", plugin.configAdvancedFilter, false);
                    if (!sworn) sworn = title[2].equals("warn");
                    if (sworn){
                        // The title is replaced with asterisks only in the wrapper; it reaches the
                        // dropped stack only through the setItemMeta call below, which runs only
                        // when sworn.
                        Book.setTitle("*****");
                        warnings.append(title[3]); warnings.append(" ");
                        offendingWords.append(title[1]);offendingWords.append(" ");
                    }
                }
                ArrayList<String> pages = new ArrayList<String>();
                for (String s : Book.getPages()){
                    // Each page is checked line by line; splitting on "\n" drops any trailing
                    // empty lines.
                    String[] lines = s.split("\n");
                    ArrayList<String> newlines = new ArrayList<String>();
                    for (String l : lines){
                        String[] result = plugin.checkIsOffending(l, drop.getPlayer(), "BOOKENTRY", plugin.configAdvancedFilter, false);
                        // An empty first element means there is no replacement text, so the
                        // original line is kept; a non-empty one replaces the line even when there
                        // is no "warn".
                        if (!result[0].equals("")) {
                            newlines.add(result[0]);
                            if (result[2].equals("warn")){
                                warnings.append(result[3]); warnings.append(" ");
                                offendingWords.append(result[1]); offendingWords.append(" ");
                                if (!sworn) sworn = result[2].equals("warn");
                            }
                        }else newlines.add(l);
                    }
                    StringBuilder page = new StringBuilder();
                    // Every line gets a trailing newline, so a page "a\nb" is written back as
                    // "a\nb\n".
                    for (String n : newlines){
                        page.append(n); page.append("\n");
                    }
                    pages.add(page.toString());
                }
                if (sworn) {
                    // Rewritten pages are stored only when something warned; otherwise the dropped
                    // book is left untouched.
                    Book.setPages(pages);
                    drop.getItemDrop().getItemStack().setItemMeta(Book.getMeta());
                }
            }
            if (sworn) plugin.addWarning(player, warnings.toString(), offendingWords.toString(), "BOOKENTRY");
        }
    }
    
    @EventHandler
    public void onSignChange(SignChangeEvent sign) {
        //filters sign entries
        String[] lines = sign.getLines();
        if (!plugin.exemptPlayers.contains(sign.getPlayer().getName())){
            StringBuilder builder = new StringBuilder();
            // All sign lines are joined with a space after each, e.g. "a", "b", "", "" becomes "a
            // b   ", so a word split across two lines is checked as two words.
            for(String s : lines) {
                builder.append(s+" ");
            }
            String[] returnArray = plugin.checkIsOffending(builder.toString(), sign.getPlayer(), "SIGN", plugin.configAdvancedFilter, true);
            if (returnArray[2] == "warn") {
                // Cancelling and breaking the block drops the sign as an item instead of keeping
                // the filtered text.
                sign.setCancelled(true);
                sign.getBlock().breakNaturally();
            }
        }
    }
    
    @EventHandler
    public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event) {
        // The whole command is lowercased, and the word tests below match anywhere in it, not only
        // the command name: "/give me" matches on "me", and "nick" matches as a plain substring,
        // so "/nickname" also counts.
        String msg = event.getMessage().toLowerCase();
        Player player = event.getPlayer();
        
        if (!plugin.exemptPlayers.contains(player.getName())){
            // Only commands that may carry chat text are checked
            if (msg.contains("nick")
                        || msg.matches(".*?\\bme\\b.*?")
                        || msg.matches(".*?\\ba\\b.*?")
                        || msg.matches(".*?\\br\\b.*?")
                        || msg.matches(".*?\\bw\\b.*?")
                        || msg.matches(".*?\\bm\\b.*?")
                        || msg.matches(".*?\\bsay\\b.*?")
                        || msg.matches(".*?\\bt\\b.*?")
                        || msg.matches(".*?\\blore\\b.*?") 
                        || msg.matches(".*?\\bmsg\\b.*?")
                        || msg.matches(".*?\\bemsg\\b.*?")
                        || msg.matches(".*?\\ber\\b.*?")
                        || msg.matches(".*?\\breply\\b.*?")
                        || msg.matches(".*?\\bereply\\b.*?")
                        || msg.matches(".*?\\bemail\\b.*?")
                        || msg.matches(".*?\\baction\\b.*?")
                        || msg.matches(".*?\\bdescribe\\b.*?")
                        || msg.matches(".*?\\beme\\b.*?")
                        || msg.matches(".*?\\beaction\\b.*?")
                        || msg.matches(".*?\\bedescribe\\b.*?")
                        || msg.matches(".*?\\betell\\b.*?")
                        || msg.matches(".*?\\bewhisper\\b.*?")
                        || msg.matches(".*?\\bpm\\b.*?")
                        || msg.matches(".*?\\bwhisper\\b.*?")
                        || msg.matches(".*?\\bmail\\b.*?")
                        || msg.matches(".*?\\btell\\b.*?")
                        || msg.matches(".*?\\bbroadcast\\b.*?")
                        || msg.matches(".*?\\bp\\b.*?")
                        || msg.matches(".*?\\bparty\\b.*?")
                        || msg.matches(".*?\\bserver\\b.*?")) {
                
                // Commands are checked with the "CHAT" context; a warning cancels the command
                // entirely rather than rewriting it.
                String[] returnArray = plugin.checkIsOffending(msg, player, "CHAT", plugin.configAdvancedFilter, true);
                if (returnArray[2] == "warn"){
                    event.setCancelled(true);
                }
            }
        }
    }
    
    @EventHandler
    public void onChat(AsyncPlayerChatEvent chat) {
        //muting, chat filtering and message clean-up
        Player player =  chat.getPlayer();
        if (!plugin.exemptPlayers.contains(player.getName())){
            
            String msg = chat.getMessage().toLowerCase();
            
            // mutedPlayers holds the time of muting in milliseconds, by player name.
            if (plugin.mutedPlayers.containsKey(player.getName())){
                plugin.logger.warning("Player Muted Time In Milli: "+plugin.mutedPlayers.get(player.getName()).toString());
                plugin.logger.warning("Current Time In Milli: "+System.currentTimeMillis());
                // The value logged is the current time minus the mute window, i.e. the cutoff a
                // mute time must exceed, not the time remaining.
                plugin.logger.warning("Time Left: "+(System.currentTimeMillis()-(plugin.configFinalTimeToMute*1000*60)));
                // Still muted while mute time is after now minus the window. With
                // configFinalTimeToMute = 5, a player muted at T and chatting at T+4 min gives T >
                // T-1 min, so the message is blocked; at T+6 min the entry is removed.
                if (plugin.mutedPlayers.get(player.getName()) > (System.currentTimeMillis()-plugin.configFinalTimeToMute*1000*60)){
                    plugin.sendToPlayer("You have been muted temporarily for swearing.", player);
                    plugin.sendInfoToConsole("[Muted] " + player.getName() + ": " + msg);
                    chat.setCancelled(true);
                    return;
                }else{
                    // After an expired mute is cleared, this message skips the swear check and
                    // goes straight to the clean-up below.
                    plugin.mutedPlayers.remove(player.getName());
                }
            }else{
                // Chat always passes false for the advanced-filter flag, unlike the other
                // handlers, which pass configAdvancedFilter.
                String[] returnArray = plugin.checkIsOffending(msg, player, "CHAT", false, true);
                // Cancelling does not return, so a cancelled message is still cleaned and reset
                // below.
                if (returnArray[2] == "warn") chat.setCancelled(true);
            }
            
            int caps = 0;
            String message = chat.getMessage();
            // Messages of five characters or fewer are never lowercased.
            if(message.length() > 5) {
                for(int i = message.length() - 1; i >= 0; i--) {
                    if(Character.isUpperCase(message.charAt(i))) caps++;
                }
                int percentage = plugin.configCapsPercent;
                // Integer percentage of uppercase characters. "HELLO there" has 5 of 11, giving
                // 500/11 = 45, so a setting of 40 lowercases it; 0 turns the check off.
                if(percentage != 0 && ((caps*100)/message.length()) >= percentage) message = message.toLowerCase();
            }
            Matcher ipmatcher;
            Pattern ippattern;
            ippattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
            ipmatcher = ippattern.matcher(message);
            if (ipmatcher.find() && plugin.configStripIPs){
                message = message.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", plugin.configIPAddressReplacement);
                plugin.sendInfoToConsole("IP Stripped: " + message);
            }
            
            if (plugin.configStripSpamChars)
                message = stripSpamChars(message);
            
            if (plugin.configEnableWordSwapping){
                for (Map.Entry<String, String> entry : plugin.swapReplacement.entrySet()) {
                    // Each key is placed raw inside a case-insensitive whole-word regex, so regex
                    // characters in a key act as regex syntax, and "$" or "\" in a value are read
                    // as replacement syntax.
                    message = message.replaceAll("(?i)\\b"+entry.getKey()+"\\b", entry.getValue());
                }
            }

            chat.setMessage(message);        
        }
    }
    
    /**
     * Collapses each run of the same listed character to one, e.g. "wow!!!???" becomes "wow!?";
     * alternating runs such as "!?!?" are left as they are, since each character is handled
     * separately.
     */
    public String stripSpamChars(String inputString) {
        String returnString = inputString;
        returnString = returnString.replaceAll("\\!+", "!");
        returnString = returnString.replaceAll("\\@+", "@");
        returnString = returnString.replaceAll("\\#+", "#");
        // "$" is escaped in the replacement because a bare "$" there refers to a group.
        returnString = returnString.replaceAll("\\$+", "\\$");
        returnString = returnString.replaceAll("\\%+", "%");
        returnString = returnString.replaceAll("\\^+", "^");
        returnString = returnString.replaceAll("\\&+", "&");
        returnString = returnString.replaceAll("\\*+", "*");
        returnString = returnString.replaceAll("\\<+", "<");
        returnString = returnString.replaceAll("\\>+", ">");
        returnString = returnString.replaceAll("\\?+", "?");
        // The pattern is one "/" followed by one or more "/", so two or more slashes become "//"
        // and a single slash is untouched.
        returnString = returnString.replaceAll("\\//+", "//");
        returnString = returnString.replaceAll("\\++", "+");
        returnString = returnString.replaceAll("\\|+", "|");
        returnString = returnString.replaceAll("\\[+", "[");
        returnString = returnString.replaceAll("\\]+", "]");
        returnString = returnString.replaceAll("\\(+", "(");
        returnString = returnString.replaceAll("\\)+", ")");
        returnString = returnString.replaceAll("\\}+", "}");
        returnString = returnString.replaceAll("\\{+", "{");
        returnString = returnString.replaceAll("\\-+", "-");
        returnString = returnString.replaceAll("\\=+", "=");
        // Any run of dots, such as "...", becomes a single ".".
        returnString = returnString.replaceAll("\\.+", ".");

        return returnString;
    }

}
