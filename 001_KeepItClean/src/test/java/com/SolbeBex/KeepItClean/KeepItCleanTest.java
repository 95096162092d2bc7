/*
 * Runs end-to-end JUnit tests that load the plugin into an org.bukkit.Server and drive it with
 * console lines. Each test starts from an empty plugins/KeepItClean folder. A test may first write
 * a config.yml made from the shipped one by text replacement, then play joins, chat, commands,
 * signs, books, drops and inventory closes. It stops the server so that onDisable saves
 * everything, and then checks both the printed output and the YAML files the plugin left behind.
 * Every server started within one test prints into the same buffer, so a test that runs twice
 * checks both runs together.
 */
package com.SolbeBex.KeepItClean;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Plays the jobs on the stand-in server's console, with the plugin built into target/classes. */
class KeepItCleanTest {
    /**
     * The path is relative to the working directory the tests run in, and the server keeps the
     * plugin's files there.
     */
    private static final Path DATA = Path.of("plugins/KeepItClean");
    /**
     * The expected file for Alice's counts is named after the type 3 (name-based MD5) UUID of
     * "OfflinePlayer:" plus the name, which is how offline-mode servers derive player ids.
     */
    private static final String ALICE_FILE = "users/" + UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8)) + ".yml";

    @BeforeEach
    void freshDataFolder() throws IOException {
        if (Files.exists(DATA))
            try (Stream<Path> files = Files.walk(DATA)) {
                // Files.walk lists a folder before its contents, and reverse order puts each
                // path's children first, so every folder is already empty when File.delete reaches
                // it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
    }

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty buffer
     * while all of its servers share it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Starts the server and runs console lines; "wait" lets 30 ticks pass. */
    private Server start(String... lines) throws Exception {
        // The plugin's classes and plugin.yml are read from ../classes relative to the working
        // directory, and the autoflushing stream keeps output in order.
        Server server = new Server(new File("../classes"), new PrintStream(printed, true, StandardCharsets.UTF_8));
        for (String line : lines) {
            // 1500 ms is 30 ticks of 50 ms, enough for tasks the plugin schedules a few ticks
            // ahead to run before the next line.
            if (line.equals("wait"))
                Thread.sleep(1500);
            else
                server.console(line);
        }
        return server;
    }

    /** Runs console lines, stops the server and returns all that this test's servers printed. */
    private String run(String... lines) throws Exception {
        // Stopping first matters because onDisable is where counts and lists get saved, and the
        // assertions read those files afterwards.
        start(lines).stop();
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Writes the shipped config.yml with each "from" line replaced by the "to" line after it. */
    private static void config(String... fromTo) throws IOException {
        // Reads the config.yml resource from the test classpath rather than one the plugin wrote,
        // so every test starts from the shipped defaults.
        String text = new String(KeepItCleanTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        // Arguments come in from/to pairs, and replace swaps every occurrence. A "from" text that
        // is not present changes nothing, and the test then runs on the default value.
        for (int i = 0; i < fromTo.length; i += 2)
            text = text.replace(fromTo[i], fromTo[i + 1]);
        Files.createDirectories(DATA);
        Files.writeString(DATA.resolve("config.yml"), text);
    }

    private static String file(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    @Test
    void enableWritesTheDefaultsAndLogsTheCounts() throws Exception {
        String out = run();
        // The counts 4 and 2 come from the default word list the plugin writes, which the
        // noob:newcomer check below also reads.
        assertTrue(out.contains("[KeepItClean] Offending Words Loaded:4"), out);
        assertTrue(out.contains("[KeepItClean] Swap Words:2"), out);
        assertTrue(out.contains("version 1.0 has been enabled"), out);
        assertTrue(file("config.yml").contains("MaxWarnings: 3"));
        assertTrue(file("wordlist.yml").contains("noob:newcomer"));
    }

    @Test
    void rotatedWarningLogIsNamedAfterTheMonth() throws Exception {
        config("RotateWarningLog: false", "RotateWarningLog: true");
        run("join Alice", "chat Alice you ass");
        // The expected name is the current year and month followed by 01, as in
        // warnings_<yyyyMM>01.yml, and with rotation on no plain warnings.yml should exist.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        assertTrue(file("warnings_" + month + "01.yml").contains("[00000][CHAT][Alice] : you ass [ass]"));
        assertFalse(Files.exists(DATA.resolve("warnings.yml")));
    }

    @Test
    void offendingChatIsCancelledWarnedCountedAndLogged() throws Exception {
        // The three lines test a swear, a word containing "ass" that the allowed "class" shields,
        // and an IP address. The swear and the IP each count, which gives swearCount 2, and log
        // numbers start at 00000.
        String out = run("join Mod", "op Mod", "join Alice", "chat Alice you ass", "chat Alice first class", "chat Alice join 1.2.3.4 now");
        assertTrue(out.contains("cancelled AsyncPlayerChatEvent"), out);
        assertTrue(out.contains("[to Alice] [KeepItClean] Alice, please keep it clean!"), out);
        // Mod is an op and so receives the staff notices that Alice's warning triggers.
        assertTrue(out.contains("[to Mod] [KeepItClean] Alice has been warned for using offending language! [Warnings: 1][Final Warnings: 0]"), out);
        assertTrue(out.contains("[to Mod] [KeepItClean] User warned for saying: [00000][CHAT][Alice] : you ass [ass]"), out);
        assertTrue(out.contains("<Alice> first class"), out);
        assertTrue(file(ALICE_FILE).contains("swearCount: 2"));
        assertTrue(file("warnings.yml").contains("[00001][CHAT][Alice] : join 1.2.3.4 now [Advertising]"));
    }

    @Test
    void chatIsCleanedUp() throws Exception {
        // With advertising warnings off, the IP is replaced instead of warned. The other lines
        // check that capitals are lowered, repeated punctuation collapses to one sign, and swaps
        // apply regardless of case.
        config("WarnOnAdvertising: true", "WarnOnAdvertising: false");
        String out = run("join Alice", "chat Alice HELLO EVERYONE", "chat Alice play on 1.2.3.4", "chat Alice wow!!! 1+++1=2", "chat Alice lol NOOB");
        assertTrue(out.contains("<Alice> hello everyone"), out);
        assertTrue(out.contains("<Alice> play on [IP removed]"), out);
        assertTrue(out.contains("<Alice> wow! 1+1=2"), out);
        assertTrue(out.contains("<Alice> haha newcomer"), out);
    }

    @Test
    void wordSwappingFollowsItsSetting() throws Exception {
        config("EnableWordSwapping: true", "EnableWordSwapping: false");
        assertTrue(run("join Alice", "chat Alice lol noob").contains("<Alice> lol noob"));
    }

    @Test
    void lastWarningMutesForTheSetTime() throws Exception {
        // With MaxWarnings 3 the third offence is the final one and mutes Alice, so her later
        // "hello" never shows as chat.
        String out = run("join Alice", "chat Alice ass", "chat Alice ass", "chat Alice ass", "chat Alice hello");
        assertTrue(out.contains("[to Alice] [KeepItClean] You have been muted temporarily for swearing."), out);
        assertFalse(out.contains("<Alice> hello"), out);
        assertTrue(file(ALICE_FILE).contains("finalCount: 1"));

        // The second run reuses this test's data folder and buffer, so Alice starts with the
        // counts saved by the first run. The first assertions already proved "hello" absent, so
        // finding it now shows the zero-minute mute let it through.
        config("FinalTimeToMute: 5", "FinalTimeToMute: 0");
        assertTrue(run("join Alice", "chat Alice ass", "chat Alice ass", "chat Alice ass", "chat Alice hello").contains("<Alice> hello"));
    }

    @Test
    void lastWarningKicksHalfASecondLater() throws Exception {
        config("FinalAction: mute", "FinalAction: kick");
        // Mod's line printing before the kick shows the kick is delayed and not immediate; "wait"
        // gives the delayed task time to fire.
        String out = run("join Mod", "op Mod", "join Alice", "chat Alice ass", "chat Alice ass", "chat Alice ass", "chat Mod still here", "wait");
        assertTrue(out.indexOf("<Mod> still here") < out.indexOf("Alice was kicked: Alice, you have used offending language too often."), out);
        assertTrue(out.contains("[to Mod] [KeepItClean] Alice was kicked for exceeding final warning."), out);
    }

    @Test
    void lastWarningBansAndKicks() throws Exception {
        config("FinalAction: mute", "FinalAction: ban");
        // The second join checks that the ban is stored with the configured reason, because the
        // server refuses a banned name and prints that reason.
        String out = run("join Mod", "op Mod", "join Alice", "chat Alice ass", "chat Alice ass", "chat Alice ass", "wait", "join Alice");
        assertTrue(out.contains("[to Mod] [KeepItClean] Alice was banned for exceeding final warning."), out);
        assertTrue(out.contains("Alice was kicked:"), out);
        assertTrue(out.contains("Alice is banned: Alice, you have used offending language too often."), out);
    }

    @Test
    void quitSavesTheCountsAndJoinReadsThemBack() throws Exception {
        String out = run("join Alice", "chat Alice ass", "quit Alice", "join Alice");
        // endsWith pins the exact closing output. After rejoining, Alice sees the count saved on
        // quit, and nothing else is printed before the disable message.
        assertTrue(out.endsWith("[to Alice] [KeepItClean] This server filters offending language. Keep it clean!\n"
                + "[to Alice] [KeepItClean] Alice has received 1 out of 3 warnings allowed. [0]\n"
                + "[INFO] [KeepItClean]  version 1.0 has been disabled!\nserver stopped\n"), out);
    }

    @Test
    void exemptPlayersAreToldAndNeverWarned() throws Exception {
        // ExemptPlayers is read from config.yml, and the exempt player's swear passes through as
        // ordinary chat.
        config("ExemptPlayers: []", "ExemptPlayers: [Alice]");
        String out = run("join Alice", "chat Alice ass");
        assertTrue(out.contains("[to Alice] [KeepItClean] You can not receive warnings."), out);
        assertTrue(out.contains("<Alice> ass"), out);
    }

    @Test
    void offendingSignIsCancelledAndBroken() throws Exception {
        // The server prints a placed sign's four lines joined by "|", and an offending sign is
        // both cancelled and has its block broken.
        String out = run("join Alice", "sign Alice hello|world", "sign Alice hello|crap");
        assertTrue(out.contains("sign: hello|world||"), out);
        assertTrue(out.contains("cancelled SignChangeEvent\nthe sign broke"), out);
    }

    @Test
    void onlyOffendingChatLikeCommandsAreCancelled() throws Exception {
        // Only chat-like commands such as /msg are checked, so "/spawn ass" still runs. The
        // assertFalse below shows the offending /msg line was never dispatched.
        String out = run("join Alice", "cmd Alice /msg Bob you ass", "cmd Alice /msg Bob hi", "cmd Alice /spawn ass");
        assertTrue(out.contains("cancelled PlayerCommandPreprocessEvent"), out);
        assertTrue(out.contains("Alice issued server command: /msg Bob hi"), out);
        assertTrue(out.contains("Alice issued server command: /spawn ass"), out);
        assertFalse(out.contains("/msg Bob you ass\n"), out);
    }

    @Test
    void droppedBookIsMaskedWithOneWarning() throws Exception {
        // The console's \n becomes a real line break in the page. The whole title is masked, and
        // each offending word, including "cr@p", is masked within its line. Masked pages come back
        // with a trailing line break, yet the book costs only one warning.
        String out = run("join Alice", "book Alice damn title|clean line\\nass line\\nyou cr@p", "drop Alice", "book Alice fine|nice", "drop Alice");
        assertTrue(out.contains("Alice dropped WRITTEN_BOOK name=null lore=null title=***** pages=[clean line\\n***** line\\nyou *****\\n]"), out);
        assertTrue(out.contains("Alice dropped WRITTEN_BOOK name=null lore=null title=fine pages=[nice]"), out);
        assertTrue(file(ALICE_FILE).contains("swearCount: 1"));
    }

    @Test
    void offendingItemNameIsRenamedOnClosingAnAnvilOrTheCraftingView() throws Exception {
        // Closing a chest leaves the name alone. Closing the anvil ("Repair") or the player's
        // crafting view replaces an offending name with "Invalid" and keeps the lore.
        String out = run("join Alice", "give Alice NAME_TAG crap tag", "close Alice chest", "close Alice Repair",
                "give Alice PAPER damn note|some lore", "close Alice container.crafting");
        assertTrue(out.contains("Alice has NAME_TAG name=crap tag"), out);
        assertTrue(out.contains("Alice has NAME_TAG name=Invalid lore=null"), out);
        assertTrue(out.contains("Alice has PAPER name=Invalid lore=[some lore]"), out);
    }

    @Test
    void nsShowsWarnings() throws Exception {
        // Bob's count after he quits comes from his saved file. "ns" from the console prints
        // usage. Alice may see her own count, is refused Bob's until "op Alice", and is then shown
        // it.
        String out = run("join Bob", "chat Bob ass", "quit Bob", "join Alice", "ns", "cmd Alice /ns", "cmd Alice /noswear Bob", "op Alice", "cmd Alice /keepitclean Bob");
        assertTrue(out.contains("[to CONSOLE] Usage: /ns"), out);
        assertTrue(out.contains("[to Alice] [KeepItClean] Alice has received 0 out of 3 warnings allowed. [0]"), out);
        assertTrue(out.contains("[to Alice] [KeepItClean] You do not have permission to do that."), out);
        assertTrue(out.contains("[to Alice] [KeepItClean] Bob has received 1 out of 3 warnings allowed. [0]"), out);
    }

    @Test
    void nsChangesTheWordListsAndExemptions() throws Exception {
        // The lines check a word added at run time and an allowed word containing it, a missing
        // word argument, a removed word, and an exemption switched on. The second run below
        // switches the exemption back off.
        String out = run("join Alice", "ns add heck", "ns allow heckle", "chat Alice heck", "chat Alice heckle", "ns add", "ns remove crap", "chat Alice crap",
                "ns exempt Alice", "chat Alice ass");
        assertTrue(out.contains("cancelled AsyncPlayerChatEvent\n"), out);
        assertTrue(out.contains("<Alice> heckle"), out);
        assertTrue(out.contains("[to CONSOLE] Usage: /ns add <word>"), out);
        assertTrue(out.contains("<Alice> crap"), out);
        assertTrue(out.contains("<Alice> ass"), out);
        assertTrue(file("wordlist.yml").contains("- heck\n"));
        assertFalse(file("wordlist.yml").contains("crap"));
        assertTrue(file("config.yml").contains("ExemptPlayers:\n- Alice"));
        run("ns exempt Alice");
        assertFalse(file("config.yml").contains("- Alice"));
    }

    @Test
    void nsUnmutesAndReloads() throws Exception {
        // start keeps the server running, so the config can be edited on disk before reload picks
        // up the new warning text.
        Server server = start("join Alice", "chat Alice ass", "chat Alice ass", "chat Alice ass", "ns unmute Alice", "chat Alice hello");
        Files.writeString(DATA.resolve("config.yml"), file("config.yml").replace("please keep it clean", "mind your language"));
        server.console("op Alice");
        server.console("cmd Alice /ns reload");
        server.console("chat Alice ass");
        server.stop();
        String out = printed.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("<Alice> hello"), out);
        assertTrue(out.contains("[to Alice] [KeepItClean] Alice, mind your language!"), out);
    }

    @Test
    void disableSavesTheCountsAndLists() throws Exception {
        Server server = start("join Alice", "chat Alice you ass");
        // Deleting the files while the server runs shows that stopping writes them again from
        // memory.
        Files.delete(DATA.resolve(ALICE_FILE));
        Files.delete(DATA.resolve("wordlist.yml"));
        server.stop();
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("version 1.0 has been disabled!"));
        assertTrue(file(ALICE_FILE).contains("swearCount: 1"));
        assertTrue(file("wordlist.yml").contains("- crap"));
    }
}
