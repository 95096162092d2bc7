// Stand-in for the Bukkit API: a player of the stand-in server, online while the server lists it.
// Its UUID is made from the name the offline-mode way. An op has every permission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isOp(name);
    }

    public void kickPlayer(String message) {
        if (isOnline()) {
            server.print(name + " was kicked: " + ChatColor.stripColor(message));
            server.quit(name);
        }
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }
}
