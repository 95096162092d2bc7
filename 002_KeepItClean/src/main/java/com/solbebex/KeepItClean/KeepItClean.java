/*
 * Loads a list of banned words and a list of allowed words from MySQL when the plugin is enabled,
 * screens player text against them, and reports each hit by dispatching a console command.
 * onEnable writes the default config.yml, registers the listener, loads the config through
 * ConfigManager and then runs initKeepItClean, which builds the MySQL helper and fills the static
 * wordsAllowed and wordsOffending collections. checkIsOffending reads both collections: it strips
 * colour codes, maps symbols to letters and runs cleanseMessage, then does substring matching. The
 * static instance field lets the static sendToBungee reach the server. Until initKeepItClean has
 * run, both lists are the empty initial collections, so no word match is found.
 */
package com.solbebex.KeepItClean;

import com.solbebex.KeepItClean.Util.ConfigManager;
import com.solbebex.core.MySQL;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class KeepItClean extends JavaPlugin {
    /**
     * Set first in onEnable; the static sendToBungee dispatches through it, so reports depend on
     * the plugin having been enabled.
     */
    public static KeepItClean instance;
    Logger logger;
    public PluginDescriptionFile pdfFile;
    /**
     * Keys are the words matched as substrings; values hold the action column, but
     * checkIsOffending reads only the keys.
     */
    public static HashMap<String, String> wordsOffending = new HashMap<String, String>();
    public static ArrayList<String> wordsAllowed = new ArrayList<String>();
    public static ArrayList<String> loggedOffenses = new ArrayList<String>();
    public static String serverName;
    private static final char COLOR_CHAR = (char) 0x00A7;
    /**
     * Matches the section sign followed by one colour or format code (0-9, a-f, k-o, r, either
     * case), so "§cHi" is matched as "Hi".
     */
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + String.valueOf(COLOR_CHAR) + "[0-9A-FK-OR]");
    public String configWarningMessage;
    private static MySQL mySQL;

    /**
     * Overwritten by each word-list query with whatever mySQL.openConnection() returns.
     */
    private static Connection connection = null;

    // Fired when plugin is first enabled
    @Override
    public void onEnable() {

        instance = this;

        File file = new File(getDataFolder(), "config.yml");
        if (!file.exists()) {
            this.saveResource("config.yml", false);
        }
        pdfFile = this.getDescription();
        this.getConfig().options().copyDefaults(true);
        logger = Logger.getLogger("Minecraft");

        new KeepItCleanListener(this);
        // Must come before the getConfigDefault reads below and in initKeepItClean, which fetch
        // config.yml from the copy ConfigManager loads here.
        loadMyConfig();

        serverName = this.getConfigDefault().getString("ServerName");
        
        this.initKeepItClean();
        
        this.sendInfoToConsole(" version " + this.pdfFile.getVersion() +  " has been enabled"); 
    }

    @Override
    public void onDisable() {
        pdfFile = this.getDescription();
        this.sendInfoToConsole(" version " + this.pdfFile.getVersion() +  " has been disabled!"); 
    }
    
    public void initKeepItClean() {
        // Reads the five mysql keys from config.yml; both word queries open their connections
        // through this helper, so it has to be assigned before them.
        mySQL = new MySQL(instance, this.getConfigDefault().getString("mysqlHost"), this.getConfigDefault().getString("mysqlPort"), this.getConfigDefault().getString("mysqlDatabase"), this.getConfigDefault().getString("mysqlUsername"), this.getConfigDefault().getString("mysqlPassword"));
        
        wordsAllowed = getWordsAllowed();
        wordsOffending = getWordsOffending();
    }

    /**
     * Returns the main config file
     *
     * @return config.yml
     */
    public FileConfiguration getConfigDefault() {
        return ConfigManager.get("config.yml");
    }

    public void loadMyConfig() {
        File fileDefault = new File(this.getDataFolder(), "config.yml");
        if (!fileDefault.exists()) {
            this.saveResource("config.yml", false);
        }
        ConfigManager.load(this, "config.yml");
    }

    public ArrayList<String> getWordsAllowed() {
        ArrayList<String> returnList = new ArrayList<String>();
        try {
            // If the connection or query throws SQLException, the trace is printed and the rows
            // read so far are returned, which is an empty list when nothing was read.
            connection = mySQL.openConnection();

            Statement statement = connection.createStatement();

            String query = "SELECT rowid, word from keepitclean_words_allowed";
            ResultSet rs = statement.executeQuery(query);

            while (rs.next()) {
                returnList.add(rs.getString("word"));
            }
            statement.close();

        } catch (SQLException s) {
            s.printStackTrace();
        }

        return returnList;
    }
    
    public HashMap<String, String> getWordsOffending() {
        HashMap<String, String> returnList = new HashMap<String, String>();
        try {
            connection = mySQL.openConnection();

            Statement statement = connection.createStatement();

            String query = "SELECT rowid, word, action from keepitclean_words_offending";
            ResultSet rs = statement.executeQuery(query);

            while (rs.next()) {
                // A word that appears in two rows keeps the action of the row returned later,
                // since put overwrites the key.
                returnList.put(rs.getString("word"), rs.getString("action"));
            }
            statement.close();

        } catch (SQLException s) {
            s.printStackTrace();
        }

        return returnList;
    }

    public static void sendToBungee(String playerName, String unfilteredMessage, String combinedMessage, String type) { 
        
        
        // Builds one console command line from the player name, the type, the combined message
        // squeezed into one space-free argument, and then the unfiltered text as the rest of the
        // line; for example, a combined message "bad word" is sent as "bad|word".
        instance.getServer().dispatchCommand(
                        instance.getServer().getConsoleSender(),
                        "sync console bungee netsync checkoffending " + playerName 
                                + " " + type 
                                + " " + asSingleArgument(combinedMessage)
                                + " " + asTrailingText(unfilteredMessage)
                        );
        
    }

    private static String asSingleArgument(String value) {
        // Turns each whitespace or control character into "|", so the value cannot split into
        // several command arguments.
        return value.replaceAll("[\\s\\p{Cntrl}]", "|");
    }

    private static String asTrailingText(String value) {
        // Keeps spaces but turns control characters such as newlines into spaces, so the trailing
        // text stays on one command line.
        return value.replaceAll("\\p{Cntrl}", " ");
    }

    /**
     * Check if the submitted message is offending
     */
    public Boolean checkIsOffending (String unfilteredMessage, Player player, String type) {
        // Strip colors from string
        unfilteredMessage = STRIP_COLOR_PATTERN.matcher(unfilteredMessage).replaceAll("");

        String stripMessage = unfilteredMessage;

        Pattern ippattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher ipmatcher = ippattern.matcher(stripMessage);
        
        if (ipmatcher.find()) {
            sendToBungee(player.getName(), unfilteredMessage, unfilteredMessage.replace(" ", "|"), type);
            return true;
        }
 
        // Map common character substitutions back to letters
        stripMessage = stripMessage.replace("@", "a");
        stripMessage = stripMessage.replace("$", "s");
        stripMessage = stripMessage.replace("!", "i");
        stripMessage = stripMessage.replace("1", "i");
        stripMessage = stripMessage.replace("|", "i");
        stripMessage = stripMessage.replace("%", "x");
        stripMessage = stripMessage.replace("#", "h");
        stripMessage = stripMessage.replace("0", "o");
        stripMessage = stripMessage.replace("3", "e");
        stripMessage = stripMessage.replace("4", "a");
        stripMessage = stripMessage.replace("5", "s");
        stripMessage = stripMessage.replace("6", "b");
        stripMessage = stripMessage.replace("8", "b");

        // cleanseMessage then collapses repeated symbols, lowercases a mostly upper-case message
        // and shortens runs of four or more identical characters.
        stripMessage = cleanseMessage(stripMessage);

        String[] input = stripMessage.trim().split(" ");
        String combinedMessage = "";
        
        // For other types the words are joined with no spaces, so "b a d" is matched as "bad";
        // extra spaces only yield empty pieces that add nothing.
        if (type != "COMMAND") {
            for (String tempWord : input) {
                combinedMessage = combinedMessage + tempWord;
            }
        } else {
            // Commands keep their spaces, so letters split across words do not join into a match.
            combinedMessage = stripMessage;
        }

        boolean isAllowed = false;
        // Word loop:
        // foreach word
        for (String sword : wordsOffending.keySet()) {
            // Check if message contains offensive word from file
            if (combinedMessage.toLowerCase().contains(sword.toLowerCase())) {
                // If word is found do an allowed words check
                for (String aword : wordsAllowed) {
                    // An allowed word found anywhere in the combined message clears the offence;
                    // e.g. with offending "ass" and allowed "class", "classroom" is not reported.
                    if (combinedMessage.toLowerCase().contains(aword.toLowerCase())) {
                        isAllowed = true;
                    }
                }

                // check if offense "isAllowed"
                if (isAllowed == false) {
                    // Reports on the first offending key found and stops, so later keys are not
                    // checked.
                    sendToBungee(player.getName(), combinedMessage, unfilteredMessage.replace(" ", "|"), type);
                    return true;
                }
            }
        }
        
        // Reached when no offending key occurs, or each one found is covered by an allowed word.
        return false;
    }

    /*
     * Some convenience methods
     */
    public void sendWarningToConsole(String msg) {
        // Both console helpers prefix the plugin name from pdfFile and write through the
        // "Minecraft" logger; onEnable sets both before its first call.
        logger.warning("[" + pdfFile.getName() + "] " + msg);
    }

    public void sendInfoToConsole(String msg) {
        logger.info("[" + pdfFile.getName() + "] " + msg);
    }
    
    public String cleanseMessage(String message) {
        // Init some variables
        String outMessage = message;

        outMessage = stripSpamChars(outMessage);

        // Lowercase the message if 15% or more of it is uppercase.
        int caps = 0;

        // Messages of three characters or fewer are never lowercased; e.g. "HELLO world" has 5
        // capitals in 11 characters, and 500/11 = 45 with integer division, which reaches 15, so
        // the whole message is lowercased.
        if (outMessage.length() > 3) {
            for (int i = outMessage.length() - 1; i >= 0; i--) {
                if (Character.isUpperCase(outMessage.charAt(i))) {
                    caps++;
                }
            }

            int percentage = 15;

            if (percentage != 0 && (caps * 100) / outMessage.length() >= percentage) {
                outMessage = outMessage.toLowerCase();
            }
        }

        // Check for IPs and replace them
        Pattern ippattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        Matcher ipmatcher = ippattern.matcher(outMessage);

        if (ipmatcher.find()) {
             // Every address-like group is replaced by the fixed text in the second argument, not
             // just the first one found.
             outMessage = outMessage.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}", "[play.server.example]");
        }

        // converting runs of 4+ repeated characters to 1 character.
        // eg Brilllianttttt to Brillliant.
        outMessage = outMessage.replaceAll("(.)\\1{3,}", "$1");

        return outMessage;
    }

    public String stripSpamChars(String inputString) {
        String returnString = inputString;

        // Each run of a repeated symbol collapses to one copy, e.g. "!!!" becomes "!".
        returnString = returnString.replaceAll("\\!+", "!");
        returnString = returnString.replaceAll("\\@+", "@");
        returnString = returnString.replaceAll("\\#+", "#");
        // The replacement is written "\\$" because a bare "$" in a replacement string starts a
        // group reference.
        returnString = returnString.replaceAll("\\$+", "\\$");
        returnString = returnString.replaceAll("\\%+", "%");
        returnString = returnString.replaceAll("\\^+", "^");
        returnString = returnString.replaceAll("\\*+", "*");
        returnString = returnString.replaceAll("\\<+", "<");
        returnString = returnString.replaceAll("\\>+", ">");
        returnString = returnString.replaceAll("\\?+", "?");
        // The pattern is one slash followed by one or more slashes, so two or more slashes become
        // "//" and a single slash is left alone.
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
        returnString = returnString.replaceAll("\\.+", ".");

        return returnString;
    }
}
