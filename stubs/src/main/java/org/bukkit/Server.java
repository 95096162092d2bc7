// Stand-in for a Minecraft server running one Bukkit plugin. Start it with the plugin jar as its
// argument, from a folder of your choosing: the plugin's data folder is plugins/<name>/ there.
// Its console reads one line at a time from standard input and plays the players:
//   join NAME | quit NAME | op NAME | chat NAME TEXT | cmd NAME /COMMAND ARGS
//   sign NAME L1|L2|L3|L4 | give NAME MATERIAL DISPLAYNAME|LORE... | book NAME TITLE|PAGE|PAGE...
//   drop NAME [SLOT] | close NAME INVENTORYNAME | stop
// Any other line is a console command. In a page, \n starts a new line. drop takes the stack in
// the hand, slot 0, or in another SLOT, as when it is dragged out of the inventory screen.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Minecraft");
    /** Online players by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final BanList bans = new BanList();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Timer ticker = new Timer("server tick", true);
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            print("[to CONSOLE] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Loads the plugin from its jar (or classes folder), enables it and starts the tick. */
    public Server(File pluginJar, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        for (Handler handler : logger.getHandlers())
            logger.removeHandler(handler);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + ChatColor.stripColor(record.getMessage()));
                if (record.getThrown() != null)
                    record.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugin.onEnable();
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (Server.this) {
                    scheduler.tick();
                }
            }
        }, 50, 50);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
            server.console(line);
        server.stop();
    }

    /** Runs one console line; a line that can't be carried out is answered with why. */
    public synchronized void console(String line) {
        String[] words = line.trim().split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        try {
            switch (words[0]) {
                case "":
                    break;
                case "join":
                    if (bans.reason(words[1]) != null) {
                        print(words[1] + " is banned: " + bans.reason(words[1]));
                        break;
                    }
                    Player joined = new Player(this, words[1]);
                    players.put(words[1].toLowerCase(), joined);
                    print(words[1] + " joined");
                    pluginManager.callEvent(new PlayerJoinEvent(joined));
                    break;
                case "quit":
                    quit(words[1]);
                    break;
                case "op":
                    ops.add(words[1].toLowerCase());
                    print(words[1] + " is an op");
                    break;
                case "chat":
                    AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(online(words[1]), rest);
                    if (call(chat))
                        print("<" + words[1] + "> " + chat.getMessage());
                    break;
                case "cmd":
                    Player sender = online(words[1]);
                    if (call(new PlayerCommandPreprocessEvent(sender, rest)))
                        dispatchCommand(sender, rest.substring(1));
                    break;
                case "sign":
                    String[] lines = Arrays.copyOf((rest + "|||").split("\\|", -1), 4);
                    SignChangeEvent sign = new SignChangeEvent(online(words[1]), lines);
                    boolean placed = call(sign);
                    print(sign.getBlock().isBroken() ? "the sign broke" : placed ? "sign: " + String.join("|", sign.getLines()) : "the sign stays blank");
                    break;
                case "give":
                    String[] item = rest.split(" ", 2);
                    give(words[1], new ItemStack(Material.valueOf(item[0].toUpperCase())), item.length > 1 ? item[1] : "");
                    break;
                case "book":
                    give(words[1], new ItemStack(Material.WRITTEN_BOOK), rest);
                    break;
                case "drop":
                    Player dropper = online(words[1]);
                    ItemStack[] contents = dropper.getInventory().getContents();
                    int slot = rest.isEmpty() ? 0 : Integer.parseInt(rest);
                    if (contents[slot] == null)
                        throw new IllegalArgumentException(words[1] + " holds nothing there");
                    PlayerDropItemEvent drop = new PlayerDropItemEvent(dropper, new Item(contents[slot]));
                    contents[slot] = null;
                    if (!call(drop))
                        contents[slot] = drop.getItemDrop().getItemStack();
                    print(words[1] + (contents[slot] == null ? " dropped " : " keeps ") + describe(drop.getItemDrop().getItemStack()));
                    break;
                case "close":
                    Player closer = online(words[1]);
                    call(new InventoryCloseEvent(closer, new Inventory(rest)));
                    for (ItemStack stack : closer.getInventory().getContents())
                        if (stack != null)
                            print(words[1] + " has " + describe(stack));
                    break;
                default:
                    dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException ex) {
            print("cannot do that: " + ex);
        }
    }

    /** Disables the plugin and stops the tick. */
    public synchronized void stop() {
        ticker.cancel();
        plugin.onDisable();
        print("server stopped");
    }

    public void print(String text) {
        out.println(text);
        out.flush();
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Fires the quit event and takes the player off the server. */
    public synchronized void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(online(name)));
        players.remove(name.toLowerCase());
        print(name + " left");
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null)
            throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Fires an event; says so and returns false when a plugin cancelled it. */
    private boolean call(Event event) {
        pluginManager.callEvent(event);
        if (event.isCancelled())
            print("cancelled " + event.getClass().getSimpleName());
        return !event.isCancelled();
    }

    /** Puts an item into the player's hand: a display name (a book's title), then lore (pages). */
    private void give(String player, ItemStack stack, String text) {
        String[] fields = text.split("\\|");
        String name = fields[0].isEmpty() ? null : fields[0];
        ItemMeta meta = stack.getItemMeta();
        if (meta instanceof BookMeta) {
            ((BookMeta) meta).setTitle(name);
            ArrayList<String> pages = new ArrayList<>();
            for (int i = 1; i < fields.length; i++)
                pages.add(fields[i].replace("\\n", "\n"));
            ((BookMeta) meta).setPages(pages);
        } else {
            meta.setDisplayName(name);
            if (fields.length > 1)
                meta.setLore(Arrays.asList(fields).subList(1, fields.length));
        }
        stack.setItemMeta(meta);
        online(player).getInventory().setItemInHand(stack);
        print(player + " holds " + describe(stack));
    }

    private static String describe(ItemStack stack) {
        return ChatColor.stripColor(stack.toString()).replace("\n", "\\n");
    }

    // The Bukkit API that the plugins call.

    public Collection<Player> getOnlinePlayers() {
        // This stub returns a fresh, modifiable copy of the list, whereas Bukkit returns an
        // unmodifiable view of its online players.
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    /** The online player of that name, else an offline one. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        // For a name that is not online, this stub makes a new Player object, whereas Bukkit
        // returns an OfflinePlayer that is not a Player.
        return player != null ? player : new Player(this, name);
    }

    public BanList getBanList(BanList.Type type) {
        // The type is ignored in this stub and every type gets the same name list, whereas Bukkit
        // keeps separate NAME and IP ban lists.
        return bans;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs a plugin's command; a command that no plugin owns is printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase());
        // This stub only looks up the loaded plugin's commands and prints anything else as issued,
        // returning false. Bukkit also runs the server's own commands such as op or ban, and tells
        // the sender when a command is unknown.
        if (command == null) {
            print(sender.getName() + " issued server command: /" + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
