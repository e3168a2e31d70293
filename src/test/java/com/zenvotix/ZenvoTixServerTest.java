/*
 * Runs the plugin end to end: each test starts a StandInServer on a fresh temporary folder, feeds
 * it console lines mixed with Step callbacks through run, and then checks the printed output and
 * the players.yml under plugins/ZenvoTix. A Step runs when the server asks for its next line, so a
 * test can edit a file or wait at an exact point in the session. Tests that call run twice use the
 * same folder, which is how the restart and corrupted-file cases are set up.
 */
package com.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each job of the plugin, driven through the stand-in server with the README's console lines.
 */
final class ZenvoTixServerTest {

    /**
     * JUnit gives each test a new empty directory, so every test starts with no config.yml or
     * players.yml, while files written by one run call are still there for a later run call in the
     * same test.
     */
    @TempDir
    Path folder;

    /** Work done between two console lines. */
    private interface Step {
        /**
         * May throw any exception; the reader in run wraps it in an IOException because readLine
         * can throw nothing else.
         */
        void run() throws Exception;
    }

    // ── Harness ──────────────────────────────────────────────────────────────

    /** Starts the server, feeds it the lines and steps in order, stops it and returns what it printed. */
    private String run(Object... lines) throws Exception {
        // Strings and Steps share one ordered list, and its order is the session's order.
        Iterator<Object> steps = List.of(lines).iterator();
        // Reader.nullReader only gives the BufferedReader a source; every line comes from the
        // overridden readLine.
        BufferedReader in = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() throws IOException {
                // Loops so that several Steps in a row all run before the next line is handed out.
                while (steps.hasNext()) {
                    Object next = steps.next();
                    // A String is returned as the next console line; anything else is cast to Step
                    // and run.
                    if (next instanceof String line) return line;
                    try {
                        ((Step) next).run();
                    } catch (Exception ex) {
                        throw new IOException(ex);
                    }
                }
                // By the BufferedReader contract null means end of input, so run() with no
                // arguments just starts and then ends the server.
                return null;
            }
        };
        // The bytes are decoded with the same UTF-8 charset the PrintStream writes with; autoflush
        // pushes each println straight into the buffer.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The temp folder is the server root, and plugin files land under plugins/ZenvoTix beneath
        // it, which is the path data() builds.
        new StandInServer(folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8)).run(in);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private Path data(String file) throws IOException {
        // Creates the plugin folder on demand, so a file can be written before the server has ever
        // started; data("") returns the folder itself.
        return Files.createDirectories(folder.resolve("plugins/ZenvoTix")).resolve(file);
    }

    private Step write(String file, String text) {
        // The write is deferred until the Step runs; tests that need the file before startup call
        // run() on the Step themselves.
        return () -> Files.writeString(data(file), text);
    }

    private String players() throws IOException {
        // Read after run returns, so it shows what the server had saved by the end of the session.
        return Files.readString(data("players.yml"));
    }

    // ── Jobs ─────────────────────────────────────────────────────────────────

    @Test
    void startWritesConfigAndRecordsAndLogsRadii() throws Exception {
        String out = run();
        assertTrue(out.contains("ZenvoTix plugin enabled!"), out);
        // Both radii are the bundled defaults of 100 and 32, and the two lines must be logged one
        // right after the other.
        assertTrue(out.contains("Death message radius: 100 blocks\n[INFO] [ZenvoTix] Wither sound radius: 32 blocks"), out);
        // When no config existed, the config.yml on disk must equal the bundled resource exactly.
        try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), Files.readString(data("config.yml")));
        }
        assertTrue(Files.exists(data("players.yml")));
    }

    @Test
    void deathCountsBansMessagesBroadcastsAndKicks() throws Exception {
        // Alex at x=500 is far outside the 100-block radius, yet must still get the ban broadcast
        // line.
        String out = run("join Steve", "join Alex world 500 0 0", "die Steve");
        assertTrue(out.contains("[Steve] You have been death banned for 5 minutes."), out);
        assertTrue(out.contains("[Alex] Steve has been death banned for 5 minutes."), out);
        assertTrue(out.contains("[console] Steve has been death banned for 5 minutes."), out);
        assertTrue(out.contains("Steve was kicked: You have been death banned for 5 minutes."), out);
        // (?s) lets .* span lines; banned-until must be a quoted date-time of exactly this shape,
        // four spaces in, right after deaths: 1.
        assertTrue(players().matches("(?s).*deaths: 1\n    banned-until: '\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'.*"),
                players());
    }

    @Test
    void deathMessageAndSoundReachOnlyNearbyPlayersInTheSameWorld() throws Exception {
        // Against the 32-block sound radius and the 100-block message radius: Near at x=30 gets
        // both, Mid at x=60 only the message, Far at x=150 neither, and Other, in another world,
        // gets neither.
        String out = run("join Steve", "join Near world 30 0 0", "join Mid world 60 0 0",
                "join Far world 150 0 0", "join Other nether 0 0 0", "die Steve");
        // Near's sound line must come directly before its death message line.
        assertTrue(out.contains("[Near] sound ENTITY_WITHER_SPAWN volume 1.0 pitch 1.0\n[Near] Steve died"), out);
        assertTrue(out.contains("[Mid] Steve died"), out);
        assertFalse(out.contains("[Mid] sound"), out);
        assertFalse(out.contains("[Far] Steve died"), out);
        assertFalse(out.contains("[Other] sound") || out.contains("[Other] Steve died"), out);
        // Under the default config the dying player hears the sound but does not see the death
        // message; a later test turns that on.
        assertTrue(out.contains("[Steve] sound"), out);
        assertFalse(out.contains("[Steve] Steve died"), out);
    }

    @Test
    void bypassPlayerIsNotBannedNorHeard() throws Exception {
        // Alex at x=500 still sees the death message, so for a bypass player the message is not
        // limited to nearby players.
        String out = run("join Steve", "perm Steve zenvotix.bypass", "join Alex world 500 0 0", "die Steve");
        assertTrue(out.contains("[Alex] Steve died"), out);
        assertFalse(out.contains("] sound") || out.contains("kicked") || out.contains("death banned"), out);
        // The bypass death is not counted either.
        assertTrue(players().contains("deaths: 0"), players());
    }

    @Test
    void bannedPlayerIsRefusedAtLogin() throws Exception {
        String out = run("join Steve", "die Steve", "join Steve");
        // Allows 4 or 5 minutes because some time passes between the ban and the second join.
        assertTrue(out.matches("(?s).*Steve was refused: You are currently death banned.\nRemaining: [45] minutes.*"), out);
    }

    @Test
    void usageShowsAdminLinesOnlyToAdmins() throws Exception {
        // A bare zenvotix from Steve and an unknown subcommand from the console both print usage,
        // and only the console's contains the admin lines.
        String out = run("join Steve", "as Steve zenvotix", "zenvotix bogus");
        assertTrue(out.contains("[Steve] /zenvotix info [player] - View death/ban info"), out);
        assertFalse(out.contains("[Steve] /zenvotix reload"), out);
        assertTrue(out.contains("[console] /zenvotix unban <player> - Remove active ban"), out);
    }

    @Test
    void reloadTakesNewValuesAndFallsBackForBadTimes() throws Exception {
        // The Step rewrites config.yml after Steve joins but before reload, so the death uses the
        // new 1h start, while the invalid 'soon' falls back to 5m.
        String out = run("join Steve", write("config.yml", "starting-ban: 1h\nincrease-per-death: soon\n"),
                "zenvotix reload", "die Steve");
        assertTrue(out.contains("Invalid time value for 'increase-per-death': 'soon' - falling back to '5m'."), out);
        assertTrue(out.contains("[console] ZenvoTix configuration reloaded."), out);
        assertTrue(out.contains("[Steve] You have been death banned for 1 hour."), out);
    }

    @Test
    void infoShowsOwnRecordAndOthersOnlyToAdmins() throws Exception {
        String out = run("join Steve", "join Alex", "as Steve zenvotix info", "as Steve zenvotix info Alex",
                "perm Steve zenvotix.admin", "as Steve zenvotix info Alex", "zenvotix info", "zenvotix info Nobody");
        assertTrue(out.contains("[Steve] --- ZenvoTix info for Steve ---\n[Steve] Death count: 0\n"
                + "[Steve] Current ban length: 0 seconds\n[Steve] Remaining ban time: Not banned"), out);
        // The refusal must be followed directly by Alex's info header, which only the attempt made
        // after the perm line produces.
        assertTrue(out.contains("[Steve] You do not have permission to do that.\n[Steve] --- ZenvoTix info for Alex ---"),
                out);
        assertTrue(out.contains("[console] Console must specify a player: /zenvotix info <player>"), out);
        assertTrue(out.contains("[console] No data found for player 'Nobody'."), out);
    }

    @Test
    void resetClearsDeathsAndBan() throws Exception {
        String out = run("join Steve", "die Steve", "zenvotix reset Steve", "join Steve");
        assertTrue(out.contains("[console] Reset death count and ban for Steve."), out);
        assertFalse(out.contains("refused"), out);
        // Reset leaves deaths at 0 and banned-until as none.
        assertTrue(players().contains("deaths: 0\n    banned-until: none"), players());
    }

    @Test
    void setDeathsTakesOnlyANonNegativeNumber() throws Exception {
        String out = run("join Steve", "zenvotix setdeaths Steve abc", "zenvotix setdeaths Steve -1",
                "zenvotix setdeaths Steve 3");
        // All three replies must appear in order; neither bad value may change the count before 3
        // is set.
        assertTrue(out.contains("[console] Invalid number: abc\n[console] Amount cannot be negative.\n"
                + "[console] Set death count for Steve to 3."), out);
        assertTrue(players().contains("deaths: 3"), players());
    }

    @Test
    void unbanLiftsBanAndKeepsCount() throws Exception {
        String out = run("join Steve", "die Steve", "zenvotix unban Steve", "join Steve");
        assertTrue(out.contains("[console] Removed active death ban for Steve."), out);
        assertFalse(out.contains("refused"), out);
        // Unban sets banned-until to none but leaves deaths at 1.
        assertTrue(players().contains("deaths: 1\n    banned-until: none"), players());
    }

    @Test
    void deathBanInfoNamesPluginAndAuthor() throws Exception {
        String out = run("deathbaninfo");
        assertTrue(out.contains("[console] ZenvoTix Plugin\n[console] Created by sampleauthor on discord"), out);
    }

    @Test
    void recordsAreReadBackAfterRestart() throws Exception {
        // The first session's records stay in the shared folder, and the second run starts a fresh
        // server on that folder.
        run("join Steve", "die Steve");
        String out = run("zenvotix info Steve");
        assertTrue(out.contains("Loaded 1 player record(s) from players.yml."), out);
        assertTrue(out.contains("[console] Death count: 1"), out);
        // The 5-minute ban from the first session already shows as 4 minutes remaining.
        assertTrue(out.contains("[console] Remaining ban time: 4 minutes"), out);
    }

    @Test
    void stopWritesRecordsAndLogs() throws Exception {
        // Nothing after stop is handled: the output ends with the disable log, and Alex is never
        // recorded.
        String out = run("join Steve", "stop", "join Alex");
        assertTrue(out.endsWith("ZenvoTix plugin disabled!\n"), out);
        assertTrue(players().contains("name: Steve") && !players().contains("Alex"), players());
    }

    // ── Rules ────────────────────────────────────────────────────────────────

    @Test
    void banLengthGrowsPerDeathUpToTheMaximum() throws Exception {
        // After unban the count stays at 1, so Steve's second death bans for 10 minutes; setdeaths
        // 5000 then shows the length capped at 1 week.
        String out = run("join Steve", "die Steve", "zenvotix unban Steve", "join Steve", "die Steve",
                "zenvotix setdeaths Steve 5000", "zenvotix info Steve");
        assertTrue(out.contains("[Steve] You have been death banned for 10 minutes."), out);
        assertTrue(out.contains("[console] Current ban length: 1 week"), out);
    }

    @Test
    void expiredBanLetsPlayerJoin() throws Exception {
        // Written before run so the server loads a 1-second starting ban at startup; the 1.2 s
        // sleep lets it expire before the rejoin.
        write("config.yml", "starting-ban: 1s\n").run();
        String out = run("join Steve", "die Steve",
                (Step) () -> Thread.sleep(1_200), "join Steve", "as Steve zenvotix info");
        assertTrue(out.contains("[Steve] You have been death banned for 1 second."), out);
        assertFalse(out.contains("refused"), out);
        assertTrue(out.contains("[Steve] Remaining ban time: Not banned"), out);
    }

    @Test
    void dyingPlayerSeesOwnDeathWhenSetAndBroadcastCanBeOff() throws Exception {
        // Volume 0.5 and pitch 2 come out as 0.5 and 2.0 in the sound line.
        write("config.yml", "show-death-message-to-dying-player: true\nbroadcast-zenvotix: false\n"
                + "wither-sound-volume: 0.5\nwither-sound-pitch: 2\n").run();
        String out = run("join Steve", "join Alex", "die Steve");
        assertTrue(out.contains("[Steve] sound ENTITY_WITHER_SPAWN volume 0.5 pitch 2.0"), out);
        assertTrue(out.contains("[Steve] Steve died"), out);
        // With broadcast-zenvotix false, no one gets the ban broadcast; Steve's own line reads
        // "You have been", so this check does not match it.
        assertFalse(out.contains("has been death banned"), out);
    }

    @Test
    void adminSubcommandsAreRefusedWithoutPermission() throws Exception {
        String out = run("join Steve", "as Steve zenvotix setdeaths Steve 5", "as Steve zenvotix reload");
        // Both admin subcommands are refused, and the refused setdeaths leaves deaths at 0.
        assertTrue(out.contains("[Steve] You do not have permission to do that.\n"
                + "[Steve] You do not have permission to do that."), out);
        assertFalse(out.contains("reloaded"), out);
        assertTrue(players().contains("deaths: 0"), players());
    }

    @Test
    void badRecordsAreBackedUpOrSkipped() throws Exception {
        // An offline-mode UUID built from "OfflinePlayer:" plus the name, so the hand-written
        // record matches the UUID Steve joins with.
        String steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        // The unclosed flow sequence makes the file invalid YAML.
        write("players.yml", "players: [unclosed\n").run();
        String out = run("zenvotix info Steve");
        assertTrue(out.contains("players.yml appears to be corrupted"), out);
        // The unreadable file must be kept beside the others under a players.yml.corrupted- name.
        try (var files = Files.list(data(""))) {
            assertTrue(files.anyMatch(file -> file.getFileName().toString().startsWith("players.yml.corrupted-")));
        }
        // Here banned-until is written as epoch milliseconds one hour ahead, so loading must
        // accept that form too, and 59 minutes remain by the time Steve joins.
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        write("players.yml", "players:\n  not-a-uuid:\n    deaths: 4\n    name: Ghost\n  " + steve
                + ":\n    deaths: 2\n    banned-until: " + inAnHour + "\n    name: Steve\n").run();
        out = run("zenvotix info Ghost", "join Steve");
        // The bad key is skipped while Steve's valid record in the same file still loads.
        assertTrue(out.contains("Skipping invalid UUID key in players.yml: not-a-uuid"), out);
        assertTrue(out.contains("[console] No data found for player 'Ghost'."), out);
        assertTrue(out.contains("Steve was refused: You are currently death banned.\nRemaining: 59 minutes"), out);
    }
}
