/*
 * Types whole chat sessions into StandInServer and compares everything it prints, so each case
 * checks the plugin's replies, cancellations and paging from start to finish. Each test makes one
 * new server in a fresh temporary folder. Starting that server copies players.yml and the plugin's
 * config.yml into the folder before any line is typed.
 */
package org.torvenex.commfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.torvenex.standin.StandInServer;

/** Types commands into the stand-in server with the shipped config.yml and players.yml. */
class CommFilterTest {

    @TempDir
    File folder;

    /**
     * Each line of typed becomes one call to chat. Player messages and the server's own prints
     * reach out in the order they happen, so expected must list every line exactly.
     */
    private void assertRun(String typed, String... expected) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String line : typed.split("\n"))
            server.chat(line);
        // Every println ends in a newline, which is why one is added after the join.
        assertEquals(String.join("\n", expected) + "\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void repliesAndCancelsAListedCommand() throws Exception {
        assertRun("alice /plugins", "[alice] §cThe plugin list is hidden.");
        // The first start copied the bundled config.yml into plugins/CommFilter, the data folder
        // named after the plugin.
        assertTrue(new File(folder, "plugins/CommFilter/config.yml").isFile());
    }

    @Test
    void usesThePrimaryGroupThenPermissionGroupsThenTheWildcard() throws Exception {
        // Bob's /fly is answered and still runs, since "bob ran /fly" follows the reply. Alice's
        // /fly is answered and produces no "ran" line.
        assertRun("bob /fly\nalice /fly\nbob /plugins",
                "[bob] §bEnjoy the flight.", "bob ran /fly",
                "[alice] §cUnknown command.",
                "[bob] §cThe plugin list is hidden.");
    }

    @Test
    void letsWhitelistedBypassedAndNamespacedCommandsThroughAsConfigured() throws Exception {
        // "<player> ran ..." is printed only when no handler cancelled the event. /bukkit:plugins
        // gets the same reply as /plugins.
        assertRun("alice /gamemode survival\nbob /warp help\nalice /gamemode creative\ncarol /plugins\nalice /bukkit:plugins",
                "alice ran /gamemode survival", "bob ran /warp help",
                "[alice] §cOnly /gamemode survival is allowed.",
                "carol ran /plugins",
                "[alice] §cThe plugin list is hidden.");
    }

    @Test
    void runsALoopingIncludeChainOncePerEntry() throws Exception {
        // Both "ran" lines come before both replies, and each included command runs exactly once.
        assertRun("alice /spawn",
                "alice ran /kit starter", "alice ran /warp spawn",
                "[alice] §aHere is your kit.", "[alice] §aOff to spawn.");
    }

    @Test
    void showsALongReplyInPages() throws Exception {
        // Page 2's footer repeats the alias that was typed. For "x", for page 3 of 2 and for bob,
        // who has no cached reply, onCommand returns false, so the usage is printed with the typed
        // label.
        assertRun("alice /rules\nalice /comf rules 2\nalice /comf rules x\nalice /commfilter rules 3\nbob /comf rules 1",
                "[alice] §e1. Be kind.", "[alice] §e2. No griefing.", "[alice] §e3. No cheating.",
                "[alice] Page 1 of 2: /commfilter rules <page>",
                "[alice] §e4. Have fun.", "[alice] Page 2 of 2: /comf rules <page>",
                "/comf <command name> <page>",
                "/commfilter <command name> <page>",
                "/comf <command name> <page>");
    }
}
