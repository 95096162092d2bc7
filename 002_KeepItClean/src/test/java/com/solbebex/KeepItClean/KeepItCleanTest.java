package com.solbebex.KeepItClean;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays the jobs on the stand-in server's console, with the plugin built into target/classes and
 * its word lists in the database keepitclean_test of the MariaDB on this machine.
 */
class KeepItCleanTest {
    /**
     * After this prefix comes the kind of text (SIGN, COMMAND, ITEM-NAME, ITEM-META), the words
     * split from it joined by "|", and then the form that was matched.
     */
    private static final String REPORT = "CONSOLE issued server command: /sync console bungee netsync checkoffending Alice ";

    @BeforeAll
    static void database() throws Exception {
        String schema = new String(KeepItCleanTest.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
        // The connection names no database, so the test database can be dropped and created again.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
                Statement statement = c.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS keepitclean_test");
            statement.execute("CREATE DATABASE keepitclean_test");
            statement.execute("USE keepitclean_test");
            // The schema is split on every semicolon, so schema.sql must not contain one inside a
            // statement.
            for (String sql : schema.split(";"))
                if (!sql.isBlank())
                    statement.execute(sql);
            PreparedStatement offending = c.prepareStatement("INSERT INTO keepitclean_words_offending (word, action) VALUES (?, ?)");
            for (String word : new String[] {"ass", "damn", "crap"}) {
                offending.setString(1, word);
                offending.setString(2, "warn");
                offending.execute();
            }
            PreparedStatement allowed = c.prepareStatement("INSERT INTO keepitclean_words_allowed (word) VALUES (?)");
            allowed.setString(1, "class");
            allowed.execute();
        }
    }

    /** Writes the shipped config.yml pointed at the test database and at a port, then runs lines. */
    private static String runOnPort(String port, String... lines) throws Exception {
        String config = new String(KeepItCleanTest.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        Path data = Files.createDirectories(Path.of("plugins/KeepItClean"));
        // Plain replacement changes every "keepitclean" and "3306" in the shipped config, not just
        // the database name and port.
        Files.writeString(data.resolve("config.yml"), config.replace("keepitclean", "keepitclean_test").replace("3306", port));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Server server = new Server(new File("../classes"), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.console("join Alice");
        for (String line : lines)
            server.console(line);
        server.stop();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static String run(String... lines) throws Exception {
        return runOnPort("3306", lines);
    }

    @Test
    void enableReadsTheWordListsAndDisables() throws Exception {
        String out = run("sign Alice crap");
        assertTrue(out.contains("version 1.0 has been enabled"), out);
        // A "crap" sign is reported when the word lists came from the database, as opposed to the
        // port-1 test below.
        assertTrue(out.contains(REPORT + "SIGN crap|||| crap\n"), out);
        assertTrue(out.endsWith("version 1.0 has been disabled!\nserver stopped\n"), out);
    }

    @Test
    void enablesWithoutTheDatabase() throws Exception {
        // Nothing listens on port 1, so the connection fails. The plugin still enables, and with
        // no word lists loaded the same sign goes through.
        String out = runOnPort("1", "sign Alice crap");
        assertTrue(out.contains("version 1.0 has been enabled"), out);
        assertTrue(out.contains("sign: crap|||"), out);
    }

    @Test
    void offendingSignIsCancelledBrokenAndReported() throws Exception {
        // The lines check plain text, letters spread over two lines, an allowed word, and an
        // offending word next to symbols. Letters split across lines are joined and caught, which
        // cancels and breaks the sign.
        String out = run("sign Alice hello|world", "sign Alice d a|m n", "sign Alice first class", "sign Alice damn|+++");
        assertTrue(out.contains("sign: hello|world||"), out);
        assertTrue(out.contains(REPORT + "SIGN d|a|m|n||| damn\ncancelled SignChangeEvent\nthe sign broke"), out);
        assertTrue(out.contains("sign: first class|||"), out);
        assertTrue(out.contains(REPORT + "SIGN damn|+++||| damn+\n"), out);
    }

    @Test
    void offendingChatLikeCommandsAreCancelledAndReported() throws Exception {
        // "4ss" is reported as "ass", and /plore and /meta are checked like /msg.
        String out = run("cmd Alice /msg Bob you 4ss", "cmd Alice /lore crap", "cmd Alice /plore crap", "cmd Alice /meta crap", "cmd Alice /msg Bob hi");
        assertTrue(out.contains(REPORT + "COMMAND /msg|bob|you|4ss /msg bob you ass\ncancelled PlayerCommandPreprocessEvent"), out);
        assertTrue(out.contains(REPORT + "COMMAND /plore|crap /plore crap\ncancelled PlayerCommandPreprocessEvent"), out);
        assertTrue(out.contains(REPORT + "COMMAND /meta|crap /meta crap\ncancelled PlayerCommandPreprocessEvent"), out);
        assertTrue(out.contains("Alice issued server command: /msg Bob hi"), out);
    }

    @Test
    void advertisingIsReported() throws Exception {
        // An address in the lore is reported as ITEM-META even though the name is harmless.
        String out = run("give Alice PAPER join|play.at 1.2.3.4", "drop Alice");
        assertTrue(out.contains(REPORT + "ITEM-META play.at|1.2.3.4 play.at 1.2.3.4\n"), out);
    }

    @Test
    void droppedBookIsMasked() throws Exception {
        // Here a page line holding a swear is masked as a whole, and a book and quill with no text
        // drops unchanged.
        String out = run("book Alice damn title|clean line\\nass line", "drop Alice", "book Alice crap|fine page", "drop Alice", "give Alice BOOK_AND_QUILL", "drop Alice");
        assertTrue(out.contains("Alice dropped WRITTEN_BOOK name=null lore=null title=***** pages=[clean line\\n*******\\n]"), out);
        assertTrue(out.contains("Alice dropped WRITTEN_BOOK name=null lore=null title=***** pages=[fine page\\n]"), out);
        assertTrue(out.contains("Alice dropped BOOK_AND_QUILL name=null lore=null title=null pages=[]"), out);
    }

    @Test
    void droppedItemWithOffendingNameOrLoreIsRemoved() throws Exception {
        String out = run("give Alice DIAMOND_SWORD crap sword", "drop Alice", "give Alice PAPER note|nice|damn lore", "drop Alice", "give Alice PAPER", "drop Alice",
                "give Alice DIAMOND_SWORD crap sword", "give Alice PAPER fine", "drop Alice 1", "close Alice chest");
        // Whether the name or the lore offends, both are replaced by ***REMOVED*** before the item
        // drops.
        assertTrue(out.contains(REPORT + "ITEM-NAME crap|sword crapsword\nAlice dropped DIAMOND_SWORD name=***REMOVED*** lore=[***REMOVED***]"), out);
        assertTrue(out.contains(REPORT + "ITEM-META damn|lore damnlore\nAlice dropped PAPER name=***REMOVED*** lore=[***REMOVED***]"), out);
        assertTrue(out.contains("Alice dropped PAPER name=null lore=null"), out);
        assertTrue(out.contains("Alice has PAPER name=fine lore=null"), out);
    }

    @Test
    void closingAnInventoryScrubsTheFirstOffendingItem() throws Exception {
        // Only one offending item is scrubbed and reported per close. The name tag keeps its name,
        // and its name is never reported.
        String out = run("give Alice NAME_TAG crap tag", "give Alice DIAMOND_SWORD damn sword", "close Alice chest");
        assertTrue(out.contains("Alice has DIAMOND_SWORD name=***REMOVED*** lore=[***REMOVED***]"), out);
        assertTrue(out.contains("Alice has NAME_TAG name=crap tag lore=null"), out);
        assertFalse(out.contains("checkoffending Alice ITEM-NAME crap|tag"), out);
    }
}
