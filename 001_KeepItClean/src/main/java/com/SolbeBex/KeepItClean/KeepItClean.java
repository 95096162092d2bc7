/*
 * Runs a chat filter plugin that finds offending words and IP-like addresses in messages, masks
 * them, counts warnings per player and applies a configured mute, kick or ban once the count
 * reaches the limit. onEnable copies the default YAML files, registers commands, loads the
 * settings and word lists through loadMyConfig, and loads counts for players already online; the
 * swap map is then built from the loaded list. checkIsOffending normalises and scans a message,
 * then calls addWarning, which updates the per-UUID counters, escalates, saves the player's file
 * and appends to the offense log. On disable, player counts and the lists are written back to
 * disk.
 */
package com.SolbeBex.KeepItClean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class KeepItClean extends JavaPlugin { 
    
    /**
     * Assigned in onEnable before loadMyConfig runs, because the console helpers at the end of the
     * class log through it.
     */
    Logger logger;
    /**
     * Also set in onEnable before any console message, since sendInfoToConsole and the file paths
     * built from plugins/<name>/ both read its name.
     */
    public PluginDescriptionFile pdfFile;
    
    /**
     * Current warning count per online player, keyed by UUID string; the values are Integers,
     * which getWarnings casts back.
     */
    public Map<String,Object> counts = new HashMap<>();
    /**
     * Number of times each player, keyed by UUID string, has reached the warning limit; values are
     * Integers like in counts.
     */
    public Map<String,Object> finalWarnings = new HashMap<>();
    /**
     * Muted players by name, mapped to the System.currentTimeMillis() value taken when mutePlayer
     * muted them.
     */
    public Map<String,Long> mutedPlayers = new HashMap<>();
    /**
     * Player names that addWarning does not count or punish, although their offenses are still
     * appended to loggedOffenses.
     */
    public ArrayList<String> exemptPlayers = new ArrayList<>();
    /**
     * Each entry is matched as a substring of every normalised word in a message, so "bad" also
     * hits "badge".
     */
    public ArrayList<String> wordsOffending = new ArrayList<>();
    /**
     * A word containing any of these substrings is not masked, which is how a word like "badge"
     * can be let through when "bad" is offending.
     */
    public ArrayList<String> wordsAllowed = new ArrayList<>();
    /**
     * Raw "from:to" lines from wordlist.yml; onEnable splits each one on ':' into swapReplacement,
     * so every entry needs a colon, and for "a:b:c" only "b" is kept.
     */
    public ArrayList<String> swapWords = new ArrayList<>();
    public Map<String, String> swapReplacement = new HashMap<>();
    /**
     * Formatted offense lines saved to the warnings file; the list's size is used as the next
     * zero-padded entry number.
     */
    public ArrayList<String> loggedOffenses = new ArrayList<>();
    /**
     * Latest reason per player name, which is either the first offending word matched or
     * "Advertising".
     */
    public Map<String, String> lastWord = new HashMap<>();
    public int wordCount = 0;
    
    public String configLoginMessage;
    public String configWarningMessage;
    public String configFinalAction;
    public String configBroadcastPluginAs;
    public String configFinalMsg;
    public int configMaxWarnings;
    public int configFinalTimeToMute;
    public int configCapsPercent;
    public boolean configOnLoadBroadcast;
    public boolean configAdvancedFilter = false;
    public boolean configEnableWordSwapping = true;
    public boolean configStripIPs = true;
    public boolean configWarnOnAdvertising = true;
    public boolean configStripSpamChars = true;
    public String configIPAddressReplacement;
    public boolean configRotateLogsMonthly;
    /**
     * Empty unless monthly rotation is on, so the warnings file is then plain warnings.yml; with
     * rotation it becomes "_" plus the year and month plus "01".
     */
    public String warningLogSuffix = "";
    
	/**
	 * Loading order matters here: logger and pdfFile must exist before loadMyConfig logs, and
	 * swapWords must be loaded before the swap map is built from it.
	 */
	@Override
	public void onEnable() {    
            //copy config from jar
            File file = new File(getDataFolder(), "config.yml");
            // The bundled config.yml is copied only when no file exists, so a server's edited copy
            // is never overwritten.
            if (!file.exists()) {
                this.saveResource("config.yml", false);
            }
            
            // The three command names each get their own executor instance, all bound to this
            // plugin.
            this.getCommand("ns").setExecutor(new KeepItCleanCommandExecutor(this));
            this.getCommand("keepitclean").setExecutor(new KeepItCleanCommandExecutor(this));
            this.getCommand("noswear").setExecutor(new KeepItCleanCommandExecutor(this));
            this.getConfig().options().copyDefaults(true);
            logger = Logger.getLogger("Minecraft");
            pdfFile = this.getDescription();
            // The listener is constructed with this plugin and not kept in a field here.
            new KeepItCleanListener(this);
            
            loadMyConfig();
            // Only players online at enable time are loaded, which covers a plugin reload while
            // players are connected.
            loadPlayerData(); /*player warning data*/
            
            for (String swapLine : swapWords)
            {
                String[] swap = swapLine.split(":");
                // Maps the text before the first ':' to the text after it; a line with no colon
                // throws ArrayIndexOutOfBoundsException here.
                swapReplacement.put(swap[0], swap[1]);
            }
            
            sendInfoToConsole(" version " + pdfFile.getVersion() + " has been enabled");
            // An IOException from metrics setup is caught and dropped, so enabling still finishes.
            try
            {
                Metrics metrics = new Metrics(this);
                metrics.start();
            }
            catch (IOException ex)
            {
                
            }
	}
	
	/**
	 * Player counts are written before the lists, and both use paths built from pdfFile.
	 */
	@Override
	public void onDisable() {
            pdfFile = this.getDescription();
            sendInfoToConsole(" version " + pdfFile.getVersion() + " has been disabled!");
            saveAllPlayerData();
            saveConfigData();
	}
        
        public FileConfiguration getConfigDefault()
        {
            return ConfigManager.get("config.yml");
        }
        
        /**
         * The file name depends on warningLogSuffix, so this points at the rotated monthly file
         * only after loadMyConfig has set the suffix.
         */
        public FileConfiguration getConfigWarnings()
        {
            return ConfigManager.get("warnings" + warningLogSuffix + ".yml");
        }
        
        public FileConfiguration getConfigWordList()
        {
            return ConfigManager.get("wordlist.yml");
        }

        //==============================================================================
        //============================    Main Logic Code   ============================
        //==============================================================================
        public void loadMyConfig()
        {
            // Repeats the copy step from onEnable so that a later reload through this method also
            // recreates a deleted file.
            File file = new File(getDataFolder(), "config.yml");
            if (!file.exists()) {
                this.saveResource("config.yml", false);
            }
            
            File file2 = new File(getDataFolder(), "wordlist.yml");
            if (!file2.exists()) {
                this.saveResource("wordlist.yml", false);
            }
            
            // config.yml is loaded first because the rotation flag read next decides which
            // warnings file name is loaded after it.
            ConfigManager.load(this, "config.yml");
            configRotateLogsMonthly = getConfigDefault().getBoolean("RotateWarningLog");
            if (configRotateLogsMonthly)
            {
                Date now = new Date();//get the current date
                SimpleDateFormat f = new SimpleDateFormat("yyyyMM");//format it as follows
                // SimpleDateFormat "yyyyMM" gives a six-digit year and month, so every day of one
                // month maps to the same warnings_<yyyyMM>01.yml file.
                warningLogSuffix = "_" + f.format(now) + "01";
                File warningFile = new File(this.getDataFolder(),"warnings" + warningLogSuffix + ".yml");
                FileConfiguration configFile = YamlConfiguration.loadConfiguration(warningFile);
                // The monthly file is created empty the first time it is needed, so the
                // ConfigManager.load call below has a file to read.
                if(!warningFile.exists()) {
                    try {
                        warningFile.createNewFile();
                        configFile.load(warningFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (InvalidConfigurationException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            ConfigManager.load(this, "warnings" + warningLogSuffix + ".yml");
            ConfigManager.load(this, "wordlist.yml");
	    //try to load all variables
            try
            {
                configLoginMessage = getConfigDefault().getString("LoginMessage");
                configOnLoadBroadcast = getConfigDefault().getBoolean("BroadcastOnJoin");
                configBroadcastPluginAs = getConfigDefault().getString("BroadcastPluginAs");
                configWarningMessage = getConfigDefault().getString("MessageWarning");
                configMaxWarnings = getConfigDefault().getInt("MaxWarnings");
                configFinalAction = getConfigDefault().getString("FinalAction");
                configFinalMsg = getConfigDefault().getString("FinalMsg");
                configFinalTimeToMute = getConfigDefault().getInt("FinalTimeToMute");
                configCapsPercent = getConfigDefault().getInt("CapsPercent");
                configEnableWordSwapping = getConfigDefault().getBoolean("EnableWordSwapping");
                configStripIPs = getConfigDefault().getBoolean("StripIPAddress");
                configWarnOnAdvertising = getConfigDefault().getBoolean("WarnOnAdvertising");
                configStripSpamChars = getConfigDefault().getBoolean("StripSpamChars");
                configIPAddressReplacement = getConfigDefault().getString("IPAddressReplacement");
                // The cast assumes getStringList hands back an ArrayList; any exception here falls
                // into the catch below.
                wordsOffending = (ArrayList<String>) getConfigWordList().getStringList("WordsOffending");
                sendInfoToConsole("Offending Words Loaded:" + wordsOffending.size());
                wordsAllowed = (ArrayList<String>) getConfigWordList().getStringList("WordsAllowed");
                sendInfoToConsole("Allowed Words:" + wordsAllowed.size());
                swapWords = (ArrayList<String>) getConfigWordList().getStringList("SwapWords");
                sendInfoToConsole("Swap Words:" + swapWords.size());
                if (!getConfigWarnings().isSet("LoggedOffenses")) {
                    getConfigWarnings().set("LoggedOffenses", null);
                }
                // Loading the existing entries keeps the numbering going, since new entries take
                // their number from this list's size.
                loggedOffenses = (ArrayList<String>) getConfigWarnings().getStringList("LoggedOffenses");
                sendInfoToConsole("Entries Logged:" + loggedOffenses.size());
                // Copied into a new list, so adding or removing exempt names changes only memory
                // until saveConfigData writes it back.
                exemptPlayers = new ArrayList<>(getConfigDefault().getStringList("ExemptPlayers"));
                sendInfoToConsole(String.valueOf(exemptPlayers.size()) + " players will not be warned.");
            }
            catch(Exception ex)
            {
                sendWarningToConsole("Error Reading Config Files! : " + ex.getMessage());
            }
        }
        
        public void saveConfigData()
        {
            // Each file is reloaded from disk and only the listed keys are replaced, so other keys
            // in the same files survive the save.
            File wordlist = new File("plugins/" + pdfFile.getName() + "/wordlist.yml");
            YamlConfiguration tmpWordList = YamlConfiguration.loadConfiguration(wordlist);
            tmpWordList.set("WordsOffending",wordsOffending);
            tmpWordList.set("WordsAllowed",wordsAllowed);
            tmpWordList.set("SwapWords",swapWords);
            
            File warnings = new File("plugins/" + pdfFile.getName() + "/" + "warnings" + warningLogSuffix + ".yml");
            YamlConfiguration tmpWarnings = YamlConfiguration.loadConfiguration(warnings);
            tmpWarnings.set("LoggedOffenses",loggedOffenses);
            
            File config = new File("plugins/" + pdfFile.getName() + "/config.yml");
            YamlConfiguration tmpConfig = YamlConfiguration.loadConfiguration(config);
            tmpConfig.set("ExemptPlayers",exemptPlayers);
            
            try
            {
                // The three saves share one try block, so an IOException on the first save skips
                // the later two.
                tmpWordList.save(wordlist);
                tmpWarnings.save(warnings);
                tmpConfig.save(config);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        
        /**
         * Returns the current local date in "yyyy.MM.dd" form.
         */
        public String getDate()
        {
            Date now = new Date();//get the current date
            SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");//format it as follows
            return f.format(now);
        }

        /**
         * Returns four strings: [0] the message with matches masked, [1] the reason ("Advertising"
         * or the first offending word), [2] "warn" if anything matched or else "", and [3] the
         * colour-stripped message; every string comes back lowercased.
         */
        public String[] checkIsOffending(String unfilteredMessage, Player player, String fromEvent, Boolean advancedFilter, boolean warnPlayer)
        {            
            Boolean sworn = false;
            unfilteredMessage = ChatColor.stripColor(unfilteredMessage).toLowerCase();
            // Masking is applied to result[0], which keeps the original symbols, while matching
            // runs on the normalised copy below.
            String[] result = {unfilteredMessage,"","",unfilteredMessage};
            String stripMessage = unfilteredMessage;
            //If advertising
            Pattern ippattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
            Matcher ipmatcher = ippattern.matcher(stripMessage);
            
            if (ipmatcher.find() && configWarnOnAdvertising)
            {
               sworn = true;
               // Because sworn is set here first, an advertising hit keeps "Advertising" as the
               // reason even when offending words also match; the address itself is not masked.
               result[1] = "Advertising";
            }
            
            // Undoes common symbol spellings before matching, so "b!g" becomes "big" and "4pple"
            // becomes "apple".
            stripMessage = stripMessage.replace("@", "a");
            stripMessage = stripMessage.replace("$", "s");
            stripMessage = stripMessage.replace("!", "i");
            stripMessage = stripMessage.replace("1", "i");
            stripMessage = stripMessage.replace("|", "i");
            stripMessage = stripMessage.replace("%", "x");
            stripMessage = stripMessage.replace("#", "h");
            stripMessage = stripMessage.replace("6", "b");
            stripMessage = stripMessage.replace("4", "a");
            stripMessage = stripMessage.replace("8", "b");
            //split the normalized message into words
            String[] input = stripMessage.trim().split(" ");
            //word by word
            for(String word : input){ 
                // Once set for a word, isAllowed stays true for every remaining offending entry
                // checked against that word.
                boolean isAllowed = false;
                for (String sword : wordsOffending){ 
                    Boolean advancedCheck = false;
                    // A substring test, so "bad" matches "bad", "badly" and "badge" alike.
                    if (word.toLowerCase().contains(sword.toLowerCase()) || advancedCheck) 
                    {
                        for(String aword : wordsAllowed){ 
                            if (word.toLowerCase().contains(aword.toLowerCase()))
                            {
                                isAllowed = true;
                            }
                        }
                        if (!isAllowed)
                        {
                            //mask the offending word, also where it is spelt with the symbols substituted above
                            result[0] = result[0].replaceAll(sword.replace("a", "[a@4]").replace("s", "[s$]").replace("i", "[i!1|]").replace("x", "[x%]").replace("h", "[h#]").replace("b", "[b68]"), "*****");
                            // Only the first reason is recorded; later matches still get masked.
                            if(!sworn)
                            {
                                result[1] = sword;
                                sworn = true;
                            }
                    }
                    }
                }
            }
            if (sworn)
            {
                // Keyed by name and overwritten on each offense, so only the latest reason is
                // kept.
                if (lastWord.containsKey(player.getName())) {
                    lastWord.remove(player.getName());
                    lastWord.put(player.getName(), result[1]);
                } else {
                    lastWord.put(player.getName(), result[1]);
                }
                
                // When warnPlayer is false the message is still masked and flagged "warn", but no
                // count changes and no log entry is written.
                if (warnPlayer)
                {
                    addWarning(player, unfilteredMessage, result[1], fromEvent);
                }
                
                result[2] = "warn";
                result[3] = unfilteredMessage;
            }
            return result; 
        }
        
        /**
         * Puts an optional run of spaces after each character, so "abc" becomes "a[ ]*b[ ]*c[ ]*"
         * and matches "a b  c"; characters are not escaped.
         */
        public String regexBuild(String msg)
        {
            char[] chars = msg.toCharArray();
            StringBuilder sb = new StringBuilder();
            for(char c : chars){
               sb.append(c);
               sb.append("[ ]*");
            }
            return sb.toString();
        }
        
        /**
         * Lets each character repeat, so "abc" becomes "a+b+c+" and matches "aaabbc"; characters
         * are not escaped.
         */
        public String regexBuildRepeat(String msg)
        {
            char[] chars = msg.toCharArray();
            StringBuilder sb = new StringBuilder();
            for(char c : chars){
               sb.append(c);
               sb.append("+");
            }
            return sb.toString();
        }

        //==============================================================================
        //========================    Supporting Functions    ==========================
        //==============================================================================
        //save just one player
        public void savePlayerData(Player player)
        {
            // Players with no entry in either map have no file written.
            if (counts.containsKey(player.getUniqueId().toString()) || finalWarnings.containsKey(player.getUniqueId().toString()))
            {
                File file = new File("plugins/" + pdfFile.getName() + "/users/" + player.getUniqueId().toString() + ".yml");

                YamlConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                // A null value removes the key, which happens after addWarning clears counts when
                // the limit is reached.
                fileConfig.set("swearCount", counts.get(player.getUniqueId().toString()));
                fileConfig.set("finalCount", finalWarnings.get(player.getUniqueId().toString()));
                fileConfig.set("PlayerName", player.getName());
                try {
                    fileConfig.save(file);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                counts.remove(player.getUniqueId().toString());
                finalWarnings.remove(player.getUniqueId().toString());
                //reload them from the saved values
                counts.put(player.getUniqueId().toString(), fileConfig.getInt("swearCount"));
                finalWarnings.put(player.getUniqueId().toString(), fileConfig.getInt("finalCount"));
            }
        }
        //reload all, for plugin.load
        public void loadPlayerData()
        {
            File file = null;
            YamlConfiguration fileConfig = null;
            for(Player player: Bukkit.getOnlinePlayers())
            {
                file = new File("plugins/" + pdfFile.getName() + "/users/" + player.getUniqueId().toString() + ".yml");
                fileConfig = YamlConfiguration.loadConfiguration(file);
                // Without a file, no map entry is added, and getWarnings then reports 0 for that
                // online player.
                if (file.exists())
                {
                    counts.put(player.getUniqueId().toString(), fileConfig.getInt("swearCount"));
                    finalWarnings.put(player.getUniqueId().toString(), fileConfig.getInt("finalCount"));
                }
            }
        }
        //save all, for plugin.disable
        public void saveAllPlayerData()
        {
            File file = null;
            YamlConfiguration fileConfig = null;
            // Unlike savePlayerData, this does not write PlayerName or refill the maps; loading
            // the file first keeps the name already stored there.
            for(Player player: Bukkit.getOnlinePlayers())
            {
                if (counts.containsKey(player.getUniqueId().toString()) || finalWarnings.containsKey(player.getUniqueId().toString()))
                {
                    file = new File("plugins/" + pdfFile.getName() + "/users/" + player.getUniqueId().toString() + ".yml");
                    fileConfig = YamlConfiguration.loadConfiguration(file);
                    fileConfig.set("swearCount", counts.get(player.getUniqueId().toString()));
                    fileConfig.set("finalCount", finalWarnings.get(player.getUniqueId().toString()));
                    try {
                        fileConfig.save(file);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * The sender must be a player, because the cast throws ClassCastException for the console.
         */
        public String getWarningsString(CommandSender player)
        {
            return getWarningsString((OfflinePlayer)player);
        }
        
        public String getWarningsString(Player player)
        {
            return getWarningsString((OfflinePlayer)player);
        }
        
        /**
         * Builds text like "<name> has received 2 out of 5 warnings allowed. [1]", where the
         * bracketed number is the count of final warnings.
         */
        public String getWarningsString(OfflinePlayer player)
        {
            int warningCount = getWarnings(player);
            int finalCount = getFinalWarnings(player);
            StringBuilder sb = new StringBuilder();
            if(warningCount >= 0)
            {
                sb.append(player.getName() + " has received ");
                sb.append(warningCount);
                sb.append(" out of ");
                sb.append(configMaxWarnings);
                sb.append(" warnings allowed. [" + finalCount + "]");
            }
            else
                sb.append("Player data not available.");
            return sb.toString();
        }
        
        /**
         * Online players are read from memory and offline players from their users/<uuid>.yml
         * file; a missing file or key gives 0, and a null player also gives 0.
         */
        public int getWarnings(OfflinePlayer player)
        {
            int count = 0;
            if(player != null)
            {
                if (player.isOnline())
                {
                    if (counts.containsKey(player.getUniqueId().toString()))
                        count = (Integer)counts.get(player.getUniqueId().toString());
                }
                else
                {
                    File file = new File("plugins/" + pdfFile.getName() + "/users/" + player.getUniqueId().toString() + ".yml");
                    YamlConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                    count = fileConfig.getInt("swearCount");
                }
            }
            return count;
        }
        
        /**
         * Works like getWarnings but reads finalCount; online players come from memory.
         */
        public int getFinalWarnings(OfflinePlayer player)
        {
            int count = 0;
            if(player != null)
            {
                if (player.isOnline())
                {
                    if (finalWarnings.containsKey(player.getUniqueId().toString()))
                        count = (Integer)finalWarnings.get(player.getUniqueId().toString());
                }
                else
                {
                    File file = new File("plugins/" + pdfFile.getName() + "/users/" + player.getUniqueId().toString() + ".yml");
                    YamlConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
                    count = fileConfig.getInt("finalCount");
                }
            }
            return count;
        }
        
        /**
         * Example with MaxWarnings 3: a player holding 2 warnings gets count 3, so finalCount
         * rises by one, the count is cleared and the final action runs. With MaxWarnings of 1 or
         * less, even the first offense escalates.
         */
        public void addWarning(Player player, String msg, String offendingWords, String fromEvent) {
            if (!exemptPlayers.contains(player.getName()))
            {
                int count = 1;
                // Numbered by the log size before the append at the end, so the number matches the
                // entry's position in loggedOffenses.
                String messageFormatted = "[" + String.format("%05d",loggedOffenses.size()) + "][" + fromEvent + "][" + player.getName() + "] : " + msg + " [" + offendingWords + "]";
                if (counts.containsKey(player.getUniqueId().toString())) {
                    // For an online player this reads the map value just checked, then stores it
                    // plus one.
                    count = getWarnings(player) + 1;
                    counts.remove(player.getUniqueId().toString());
                    counts.put(player.getUniqueId().toString(), count);
                } else {
                    counts.put(player.getUniqueId().toString(), 1);
                }
                if (count >= configMaxWarnings) {
                    int finalCount = getFinalWarnings(player);
                    finalCount++;
                    if (finalWarnings.containsKey(player.getUniqueId().toString()))
                    {
                        finalWarnings.remove(player.getUniqueId().toString());
                    }
                    finalWarnings.put(player.getUniqueId().toString(),finalCount);
                    // Removing the entry resets the count; savePlayerData below stores it as 0.
                    counts.remove(player.getUniqueId().toString()); //set them back to zero
                    
                    if (player.isOnline())
                    {
                        // A FinalAction value other than mute, kick or ban still resets the count
                        // and adds a final warning, but no action is taken.
                        switch (configFinalAction) {
                            case "mute":
                                mutePlayer(ChatColor.RED + configFinalMsg.replace("PlayerName", player.getName()), player, true);
                                sendToAll(ChatColor.RED + player.getName().concat(" was muted for exceeding final warning."), true, messageFormatted);
                                break;
                            case "kick":
                                kickPlayer(ChatColor.RED + configFinalMsg.replace("PlayerName", player.getName()), player);
                                sendToAll(ChatColor.RED + player.getName().concat(" was kicked for exceeding final warning."), true, messageFormatted);
                                break;
                            case "ban":
                                // Adds a name ban with the final message as the reason and null
                                // expiry and source; the kick that follows removes the player from
                                // the server.
                                getServer().getBanList(BanList.Type.NAME).addBan(player.getName(), configFinalMsg.replace("PlayerName", player.getName()), null, null);
                                kickPlayer(ChatColor.RED + configFinalMsg.replace("PlayerName", player.getName()), player);
                                sendToAll(ChatColor.RED + player.getName().concat(" was banned for exceeding final warning."), true, messageFormatted);
                                break;
                        }
                    }
                } else {
                    sendToPlayer(configWarningMessage.replace("PlayerName", player.getName()), player);
                    // getFinalWarnings reads the map for an online player, so the admin and
                    // console notices show the current final count.
                    sendToAll(ChatColor.RED + player.getName().concat(" has been warned for using offending language! [Warnings: " + count + "]" + "[Final Warnings: " + getFinalWarnings(player) + "]"), true, messageFormatted);
                    sendInfoToConsole(ChatColor.RED + player.getName().concat(" has been warned! [Warnings: " + count + "]" + "[Final Warnings: " + getFinalWarnings(player) + "] : ").concat(offendingWords));
                }
                // Saves after both maps are updated, so the player's file matches what is in
                // memory.
                savePlayerData(player);
            }
            // Runs for exempt players as well, so their offenses are logged without being counted.
            loggedOffenses.add("[" + String.format("%05d",loggedOffenses.size()) + "][" + fromEvent + "][" + player.getName() + "] : " + msg + " [" + offendingWords + "]");
            //persist the offense log and lists
            saveConfigData();
        }
        
        public void kickPlayer(final String msg, final Player thisPlayer)
        {
            try
            {
                // The kick runs on the main server thread 10 ticks later, which is about half a
                // second at 20 ticks per second, rather than inside the current call.
                this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
                {
                    @Override
                    public void run() {
                        thisPlayer.kickPlayer(msg);
                    }
                },10L);
            }
            catch(Exception ex)
            {
                logger.warning(ex.getMessage());
            }
        }
        
        public void mutePlayer(String msg, final Player thisPlayer, boolean mute)
        {
            // Muting records the current time under the player's name, and unmuting removes that
            // entry.
            if (mute)
                mutedPlayers.put(thisPlayer.getName(), System.currentTimeMillis());
            else if (thisPlayer != null)
                mutedPlayers.remove(thisPlayer.getName());
        }
        
        /**
         * The sender must be a player; for the console, the cast throws ClassCastException.
         */
        public void sendToPlayer(String msg, CommandSender player) { sendToPlayer(msg, (Player)player); }
        
        public void sendToPlayer(String msg, Player player)
        {
            // Null or offline players are skipped; others see the yellow "[<BroadcastPluginAs>] "
            // prefix followed by the message in white.
            if (player != null)
                if (player.isOnline())
                    player.sendMessage(ChatColor.YELLOW + "[" + configBroadcastPluginAs + "] " + ChatColor.WHITE + msg);
        }
        
        public void sendToAll(String msg, Boolean adminOnly, String explicitMsg)
        {
            for(Player player: Bukkit.getServer().getOnlinePlayers())
            {
                // In admin mode, keepitclean.see grants the summary and keepitclean.explicitnotify
                // grants the raw offending text; a player holding both permissions receives both
                // messages.
                if (adminOnly)
                {
                    if(player.hasPermission("keepitclean.see"))
                        sendToPlayer(msg, player); 
                    if(player.hasPermission("keepitclean.explicitnotify"))
                        sendToPlayer("User warned for saying: " + explicitMsg, player); 
                }
                else
                    sendToPlayer(msg, player);
            }
        }
        
        public void sendWarningToConsole(String msg)
        {
            // Every console line is prefixed with the plugin name from pdfFile, so pdfFile must be
            // set before the first message.
            logger.warning("[" + pdfFile.getName() + "] " + msg);
        }
        
        public void sendInfoToConsole(String msg)
        {
            logger.info("[" + pdfFile.getName() + "] " + msg);
        }
}
