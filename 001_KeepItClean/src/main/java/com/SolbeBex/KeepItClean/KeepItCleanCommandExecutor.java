/*
 * Carries out the plugin's command, choosing by the first argument. With no argument a player sees
 * their own warnings. Any first word that is not an admin subcommand is read as a player name
 * whose warnings are shown. Changes made by exempt, add, remove and allow go straight into the
 * plugin's lists and are then saved, while reload and unmute return before that save. Every answer
 * goes through reply, so players get the plugin's prefix and the console gets the plain text.
 */
package com.SolbeBex.KeepItClean;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Runs /ns, /keepitclean and /noswear, which all behave the same.
 */
public class KeepItCleanCommandExecutor implements CommandExecutor {
    private final KeepItClean plugin;

    public KeepItCleanCommandExecutor(KeepItClean plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only this branch skips the permission check, so any player may see their own count
        // without keepitclean.see.
        if (args.length == 0) {
            // getWarningsString casts the sender to a player, which the console is not.
            if (sender instanceof Player)
                reply(sender, plugin.getWarningsString(sender));
            else
                reply(sender, "Usage: /" + label + " <player> | reload | unmute <player> | exempt <player> | add <word> | remove <word> | allow <word>");
            return true;
        }
        String subcommand = args[0].toLowerCase();
        // matches needs the whole word, so "reloaded" is read as a player name, and a player
        // actually called "add" can't be looked up this way.
        boolean admin = subcommand.matches("reload|unmute|exempt|add|remove|allow");
        if (!sender.hasPermission(admin ? "keepitclean.admin" : "keepitclean.see")) {
            reply(sender, "You do not have permission to do that.");
            return true;
        }
        if (!admin) {
            // getOfflinePlayer lets staff see the saved count of a player who has already left.
            reply(sender, plugin.getWarningsString(plugin.getServer().getOfflinePlayer(args[0])));
            return true;
        }
        // Checked before the length test because reload is the only admin subcommand that needs no
        // second argument.
        if (subcommand.equals("reload")) {
            plugin.loadMyConfig();
            reply(sender, "Configuration reloaded.");
            return true;
        }
        if (args.length < 2) {
            // For example "/ns add" answers "Usage: /ns add <word>", and "/ns exempt" answers
            // "Usage: /ns exempt <player>".
            reply(sender, "Usage: /" + label + " " + subcommand + (subcommand.matches("unmute|exempt") ? " <player>" : " <word>"));
            return true;
        }
        String name = args[1];
        switch (subcommand) {
            // Returns instead of breaking, so an unmute never reaches saveConfigData.
            case "unmute":
                // A name that isn't online gives a null player, which mutePlayer allows.
                plugin.mutePlayer("", plugin.getServer().getPlayerExact(name), false);
                reply(sender, name + " is no longer muted.");
                return true;
            case "exempt":
                // Toggles: remove reports whether the name was there, so running exempt twice on
                // one name undoes the first run.
                if (plugin.exemptPlayers.remove(name)) {
                    reply(sender, name + " can receive warnings again.");
                } else {
                    plugin.exemptPlayers.add(name);
                    reply(sender, name + " can not receive warnings.");
                }
                break;
            case "add":
                addWord(plugin.wordsOffending, name);
                reply(sender, name + " is now an offending word.");
                break;
            case "remove":
                // Gives the same answer whether or not the word was in the list.
                plugin.wordsOffending.remove(name);
                reply(sender, name + " is no longer an offending word.");
                break;
            // Only allow can land here, since every other admin word has its own case or returned
            // earlier.
            default:
                addWord(plugin.wordsAllowed, name);
                reply(sender, name + " is now an allowed word.");
        }
        // Reached by exempt, add, remove and allow, so each list change is written out at once.
        plugin.saveConfigData();
        return true;
    }

    /**
     * Keeps the list free of duplicates with a linear contains check before adding.
     */
    private void addWord(ArrayList<String> list, String word) {
        if (!list.contains(word))
            list.add(word);
    }

    private void reply(CommandSender sender, String msg) {
        if (sender instanceof Player)
            plugin.sendToPlayer(msg, sender);
        else
            sender.sendMessage(msg);
    }
}
