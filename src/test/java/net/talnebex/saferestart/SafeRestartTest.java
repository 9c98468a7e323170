/*
 * Drives the mod through a stub server with one online player, Alice, by typing commands with run
 * and advancing time with seconds, then asserts on the captured text. Player messages, console
 * replies and the mod's log all land in the one buffer OUTPUT in the order they happen, and each
 * helper clears it first so a result holds only that step. The server, the buffer and the config
 * file are static and shared, so every test relies on reset leaving a rebuilt default file and no
 * running countdown.
 */
package net.talnebex.saferestart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The mod is loaded once, so each test leaves no countdown and the default config behind.
class SafeRestartTest {
    /**
     * An autoflushing PrintStream on this buffer replaces System.out in start, so text shows up
     * here as soon as println runs.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    /**
     * Matches where the stub server loads it: the world's serverconfig folder plus the mod id and
     * -server.toml, as ModConfig.getFileName builds the name.
     */
    private static final Path CONFIG = Path.of("world", "serverconfig", "safe_restart-server.toml");
    private static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // Deleting before the server exists makes its first config load find every value missing,
        // so each one is written out as its default, which
        // missingAndInvalidValuesAreWrittenAsTheirDefaults reads.
        Files.deleteIfExists(CONFIG);
        // The log goes to the same output as the players and the console.
        System.setOut(new PrintStream(OUTPUT, true));
        // Built after System.setOut so that System.out here is the capturing stream that players,
        // console replies and the log all print to.
        server = new MinecraftServer(SafeRestart.class.getName(), List.of("Alice"), System.out);
    }

    @AfterEach
    void reset() throws Exception {
        Files.deleteIfExists(CONFIG);
        // The delete has to come first so this reload finds no file and the next test starts from
        // defaults; the cancel that follows clears any countdown, and with none running it only
        // prints a refusal.
        run("saferestart reload");
        run("saferestart cancel");
    }

    private static String run(String line) {
        OUTPUT.reset();
        server.runCommand(line);
        return OUTPUT.toString();
    }

    private static String seconds(int seconds) {
        OUTPUT.reset();
        // Twenty tickServer calls make one second of countdown, so seconds(11) runs 220 ticks.
        for (int tick = 0; tick < seconds * 20; tick++) {
            server.tickServer();
        }
        return OUTPUT.toString();
    }

    private static String reloadWith(String toml) throws Exception {
        Files.writeString(CONFIG, toml);
        return run("saferestart reload");
    }

    @Test
    void countdownWarnsPlayersThenSavesAndHalts() {
        String scheduled = run("saferestart schedule 12");
        assertTrue(scheduled.contains("[Alice] chat: Server restart scheduled in 12s by Server."));
        assertTrue(scheduled.contains("[Alice] ClientboundSetTitlesAnimationPacket[fadeIn=5, stay=40, fadeOut=10]\n"
                + "[Alice] ClientboundSetTitleTextPacket[text=Server restart scheduled in 12s by Server.]"));
        assertTrue(scheduled.contains("[Alice] ClientboundSetActionBarTextPacket[text=Server restart scheduled in 12s by Server.]"));

        // After 11 of the 12 seconds, 1s remains: the warnings at 10 and at 5 to 1 from the
        // default list have fired, 6 is not in that list, and nothing has stopped yet.
        String counted = seconds(11);
        for (int warning : new int[] {10, 5, 4, 3, 2, 1}) {
            assertTrue(counted.contains("[Alice] chat: Server restart in " + warning + "s."));
        }
        assertFalse(counted.contains("in 6s.") || counted.contains("Stopping"));

        // The twelfth second reaches zero; the restart notice comes first, then the save, then the
        // halt.
        String last = seconds(1);
        assertTrue(last.startsWith("[Alice] chat: Server is restarting now."));
        assertTrue(last.contains("Saved the world.\nStopping the server."));
    }

    @Test
    void cancelStopsARunningCountdownAndIsRefusedWithoutOne() {
        // Exact equality shows the refusal is the only output, sent to the console through
        // sendFailure.
        assertEquals("No restart is currently scheduled.\n", run("saferestart cancel"));
        run("saferestart schedule 30");
        seconds(5);
        // 30 scheduled minus 5 ticked leaves the reported 25s.
        String cancelled = run("saferestart cancel");
        assertTrue(cancelled.contains("[Alice] chat: Scheduled restart cancelled by Server. Previous remaining time: 25s."));
        // The bracketed form is the log line sendSuccess writes when logging is allowed.
        assertTrue(cancelled.contains("[Server: Safe Restart cancelled.]"));
        // Thirty more seconds pass the 25 that were left, so a countdown still running would have
        // printed the halt.
        assertFalse(seconds(30).contains("Stopping"));
    }

    @Test
    void nowSchedulesTheMinimumCountdown() {
        // 10s is the default minimum, as the schedule 3 case also shows.
        assertTrue(run("saferestart now").contains("[Server: Safe Restart scheduled in 10s.]"));
    }

    @Test
    void statusTellsWhetherAndByWhomARestartIsScheduled() {
        assertEquals("Safe Restart: no restart scheduled.\n", run("saferestart status"));
        run("saferestart schedule 90");
        // 90s is shown as 1m 30s; exact equality shows the reply reaches only the caller, with no
        // log line.
        assertEquals("Safe Restart: restart in 1m 30s, scheduled by Server.\n", run("saferestart status"));
    }

    @Test
    void scheduleKeepsToItsBoundsAndToOneCountdown() {
        // The 0 is refused by the integer argument's 1 to 86400 bounds before the mod's command
        // runs, and the message reaches the console through sendFailure.
        assertTrue(run("saferestart schedule 0").contains("Number must be from 1 to 86400"));
        // 3 is below the minimum, so the countdown is raised to 10s.
        assertTrue(run("saferestart schedule 3").contains("Safe Restart scheduled in 10s."));
        // Exact equality shows the second schedule is refused with nothing broadcast; the first
        // countdown keeps running until reset cancels it.
        assertEquals("A restart is already scheduled. Use /saferestart cancel first.\n", run("saferestart schedule 60"));
    }

    @Test
    void scheduleWithoutSecondsUsesTheDefaultCountdown() {
        run("saferestart schedule");
        // The default countdown shows as "5m," with no seconds part.
        assertTrue(run("saferestart status").contains("restart in 5m,"));
    }

    @Test
    void debugTogglesALogLineForEachCountedSecond() {
        run("saferestart schedule 30");
        assertTrue(run("saferestart debug").contains("Safe Restart debug is now on."));
        // One second into the 30 leaves 29.
        assertTrue(seconds(1).contains("Safe Restart debug: 29s remaining."));
        assertTrue(run("saferestart debug").contains("Safe Restart debug is now off."));
        assertFalse(seconds(1).contains("Safe Restart debug"));
    }

    @Test
    void reloadAppliesTheFileAndReportsABrokenOne() throws Exception {
        assertTrue(reloadWith("[general]\nminimumCountdownSeconds = 20\n").contains("[Server: Safe Restart reloaded.]"));
        // The reloaded minimum of 20 now raises the 3 instead of 10.
        assertTrue(run("saferestart schedule 3").contains("Safe Restart scheduled in 20s."));
        // An unclosed table header makes the TOML unreadable; the failure message is the last line
        // printed.
        assertTrue(reloadWith("[general\n").endsWith("\nSafe Restart reload failed.\n"));
    }

    @Test
    void permissionLevelIsReadAtEachUse() throws Exception {
        // Alice runs at level 0 and the default notifyPermissionLevel is 2, so the requirement
        // hides the node and the dispatcher answers Unknown command into her chat.
        assertEquals("[Alice] chat: Unknown command: saferestart status\n", run("Alice: saferestart status"));
        reloadWith("[general]\nnotifyPermissionLevel = 0\n");
        // Nothing is registered again between these lines, so the new level can only take effect
        // because the requirement reads it each time the dispatcher tests it.
        assertEquals("[Alice] chat: Safe Restart: no restart scheduled.\n", run("Alice: saferestart status"));
    }

    @Test
    void broadcastSaveAndKickSwitchesAreHonoured() throws Exception {
        reloadWith("[general]\nsaveBeforeRestart = false\nkickPlayersBeforeStop = true\nkickMessage = \"Back soon\"\n[broadcast]\n"
                + "broadcastChat = false\nbroadcastTitle = false\nbroadcastActionbar = false\nwarningSeconds = [2]\n");
        run("saferestart schedule 10");
        // Ten seconds run the 10s countdown to zero: warnings fire only at 2, chat, titles and
        // action bar are off, no save happens, and players are kicked with the set message before
        // the stop.
        String counted = seconds(10);
        // Only the mod's log shows the warnings now.
        assertTrue(counted.contains("Server restart in 2s."));
        assertFalse(counted.contains("in 10s.") || counted.contains("[Alice] chat") || counted.contains("Packet") || counted.contains("Saved"));
        assertTrue(counted.contains("[Alice] disconnected: Back soon\nStopping the server."));
    }

    @Test
    void missingAndInvalidValuesAreWrittenAsTheirDefaults() throws Exception {
        // Each start and each reset writes the file from none.
        String written = Files.readString(CONFIG);
        // Tests run in no fixed order, so this holds whether the file came from start or from a
        // reset.
        assertTrue(written.contains("[general]") && written.contains("[broadcast]") && written.contains("[debug]"));

        // 9 is out of range, "yes" is not a boolean and the list holds a string, while 20 is
        // valid.
        reloadWith("[general]\nnotifyPermissionLevel = 9\nallowImmediateRestart = \"yes\"\nminimumCountdownSeconds = 20\n"
                + "[broadcast]\nwarningSeconds = [5, \"x\"]\n");
        String corrected = Files.readString(CONFIG);
        assertTrue(corrected.contains("notifyPermissionLevel = 2") && corrected.contains("allowImmediateRestart = false"));
        assertTrue(corrected.contains("minimumCountdownSeconds = 20"));
        // One bad element replaces the whole list with the default, not just that element.
        assertTrue(corrected.contains("warningSeconds = [300, 180, 120, 60, 30, 10, 5, 4, 3, 2, 1]"));
    }
}
