/*
 * Holds the server's single restart countdown as static state shared by every caller. schedule
 * arms it, tick lowers it by one each 20 ticks and sends warnings at configured seconds, and
 * reaching zero runs executeRestart, which saves, optionally kicks players and halts the server.
 * cancel disarms the countdown. Every announcement goes through broadcast, which chooses chat,
 * title and action bar from config. Command outcomes come back as ScheduleResult pairs of a
 * success flag and a message.
 */
package net.talnebex.saferestart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

final class RestartManager {
    private static final LevelResource SERVER_CONFIG = new LevelResource("serverconfig");

    /**
     * While false, tick returns at once and cancel fails. While true, schedule refuses to start a
     * second countdown.
     */
    private static boolean active;
    private static int remainingSeconds;
    /**
     * Counts ticks since the last decrement. It is reset when scheduling so a new countdown gets a
     * full first second.
     */
    private static int tickCounter;
    private static String scheduledBy = "unknown";
    /**
     * Holds the warning values already announced in the current countdown, which shouldWarn skips.
     * It is cleared on schedule and cancel.
     */
    private static final Set<Integer> sentWarnings = new HashSet<>();
    /**
     * Runtime debug switch flipped by toggleDebug and ORed with the config flag. It starts false
     * and is not saved.
     */
    private static boolean debugOverride;

    private RestartManager() {}

    static ScheduleResult schedule(MinecraftServer server, int seconds, int minimum, String actor) {
        if (active) {
            return new ScheduleResult(false, "A restart is already scheduled. Use /saferestart cancel first.");
        }

        active = true;
        // Requests below the minimum are raised to it: seconds 5 with minimum 10 gives 10.
        remainingSeconds = Math.max(seconds, minimum);
        tickCounter = 0;
        scheduledBy = actor;
        sentWarnings.clear();

        broadcast(server, "Server restart scheduled in " + formatSeconds(remainingSeconds) + " by " + scheduledBy + ".");
        return new ScheduleResult(true, "Safe Restart scheduled in " + formatSeconds(remainingSeconds) + ".");
    }

    static ScheduleResult scheduleNow(MinecraftServer server, String actor) {
        // When immediate restarts are disallowed, "now" becomes a countdown of exactly the
        // configured minimum.
        if (!SRConfig.ALLOW_IMMEDIATE_RESTART.get()) {
            int minimum = SRConfig.MINIMUM_COUNTDOWN_SECONDS.get();
            return schedule(server, minimum, minimum, actor);
        }

        // An allowed immediate restart is not raised to the minimum.
        return schedule(server, 1, 1, actor);
    }

    static ScheduleResult cancel(MinecraftServer server, String actor) {
        if (!active) {
            return new ScheduleResult(false, "No restart is currently scheduled.");
        }

        active = false;
        // The old value is kept so the cancel broadcast can report how much time was left.
        int previousRemaining = remainingSeconds;
        remainingSeconds = 0;
        tickCounter = 0;
        sentWarnings.clear();

        broadcast(server, "Scheduled restart cancelled by " + actor + ". Previous remaining time: " + formatSeconds(previousRemaining) + ".");
        return new ScheduleResult(true, "Safe Restart cancelled.");
    }

    static Component status() {
        if (!active) {
            return Component.literal("Safe Restart: no restart scheduled.");
        }

        return Component.literal("Safe Restart: restart in " + formatSeconds(remainingSeconds) + ", scheduled by " + scheduledBy + ".");
    }

    static void tick(MinecraftServer server) {
        if (!active) {
            return;
        }

        // Count down once per second (20 server ticks).
        tickCounter++;
        if (tickCounter < 20) {
            return;
        }

        // Example for a 3 second countdown: after 20 ticks remaining is 2 and "2s" is sent, after
        // 40 it is 1 and "1s" is sent, and after 60 it is 0 and the restart runs. A warning equal
        // to the starting length is never sent.
        tickCounter = 0;
        // The warning check runs after the decrement, so "1s" is sent one second before the restart.
        remainingSeconds--;
        sendWarningIfNeeded(server);
        if (isDebugEnabled()) {
            SafeRestart.LOGGER.info("Safe Restart debug: " + formatSeconds(remainingSeconds) + " remaining.");
        }

        // Using <= 0 rather than == 0 also ends a countdown that somehow reaches zero or below.
        if (remainingSeconds <= 0) {
            executeRestart(server);
        }
    }

    static boolean reload(MinecraftServer server) {
        try {
            // The world's serverconfig folder is created if absent, and SERVER-type configs are
            // reloaded from the global config directory and that folder. Any exception is logged
            // and turned into false.
            Path serverConfig = server.getWorldPath(SERVER_CONFIG);
            Files.createDirectories(serverConfig);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.CONFIGDIR.get(), serverConfig);
            return true;
        } catch (Exception exception) {
            SafeRestart.LOGGER.error("Failed to reload Safe Restart config", exception);
            return false;
        }
    }

    static boolean toggleDebug() {
        debugOverride = !debugOverride;
        return debugOverride;
    }

    static boolean isDebugEnabled() {
        return debugOverride || SRConfig.DEBUG_LOGGING.get();
    }

    private static void sendWarningIfNeeded(MinecraftServer server) {
        if (!shouldWarn(remainingSeconds)) {
            return;
        }

        // The value is recorded before broadcasting, so the same second cannot be announced twice
        // within one countdown.
        sentWarnings.add(remainingSeconds);
        broadcast(server, "Server restart in " + formatSeconds(remainingSeconds) + ".");
    }

    private static boolean shouldWarn(int seconds) {
        if (sentWarnings.contains(seconds)) {
            return false;
        }

        // The list is read on every check, so a reload changes the warnings of a countdown already
        // running.
        return SRConfig.WARNING_SECONDS.get().contains(seconds);
    }

    private static void executeRestart(MinecraftServer server) {
        // Clearing active first makes later ticks return at once while shutdown proceeds.
        active = false;
        broadcast(server, "Server is restarting now.");

        if (SRConfig.SAVE_BEFORE_RESTART.get()) {
            SafeRestart.LOGGER.info("Saving server before restart.");
            server.saveEverything(false, true, true);
        }

        if (SRConfig.KICK_PLAYERS_BEFORE_STOP.get()) {
            Component kickMessage = Component.literal(SRConfig.KICK_MESSAGE.get());
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.connection.disconnect(kickMessage);
            }
        }

        // halt(false) asks the server to stop without waiting for it to finish.
        server.halt(false);
    }

    private static void broadcast(MinecraftServer server, String message) {
        Component component = Component.literal(message);

        // Chat goes out once server-wide, while title and action bar packets are sent to each
        // online player.
        if (SRConfig.BROADCAST_CHAT.get()) {
            server.getPlayerList().broadcastSystemMessage(component, false);
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (SRConfig.BROADCAST_TITLE.get()) {
                // Timing is sent before the text: 5 ticks fade-in, 40 stay, 10 fade-out.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 10));
                player.connection.send(new ClientboundSetTitleTextPacket(component));
            }
            if (SRConfig.BROADCAST_ACTIONBAR.get()) {
                player.connection.send(new ClientboundSetActionBarTextPacket(component));
            }
        }

        SafeRestart.LOGGER.info(message);
    }

    /**
     * Examples: 300 gives "5m", 90 gives "1m 30s", 45 gives "45s" and 0 gives "0s".
     */
    private static String formatSeconds(int seconds) {
        if (seconds >= 60) {
            int minutes = seconds / 60;
            int remainder = seconds % 60;
            if (remainder == 0) {
                return minutes + "m";
            }

            return minutes + "m " + remainder + "s";
        }

        return seconds + "s";
    }

    record ScheduleResult(boolean success, String message) {}
}
