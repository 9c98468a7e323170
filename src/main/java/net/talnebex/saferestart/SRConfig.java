/*
 * Defines the mod's server config in three sections: general, broadcast and debug. Each field is a
 * handle that RestartManager and RestartEvents read with get() at the point of use, so a reload
 * changes behaviour without restarting. The spec is built once in the static initializer, and
 * SafeRestart registers SPEC.
 */
package net.talnebex.saferestart;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SRConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue NOTIFY_PERMISSION_LEVEL;
    public static final ModConfigSpec.BooleanValue ALLOW_IMMEDIATE_RESTART;
    public static final ModConfigSpec.IntValue MINIMUM_COUNTDOWN_SECONDS;
    public static final ModConfigSpec.IntValue DEFAULT_COUNTDOWN_SECONDS;
    public static final ModConfigSpec.BooleanValue SAVE_BEFORE_RESTART;
    public static final ModConfigSpec.BooleanValue KICK_PLAYERS_BEFORE_STOP;
    public static final ModConfigSpec.ConfigValue<String> KICK_MESSAGE;

    public static final ModConfigSpec.BooleanValue BROADCAST_TITLE;
    public static final ModConfigSpec.BooleanValue BROADCAST_ACTIONBAR;
    public static final ModConfigSpec.BooleanValue BROADCAST_CHAT;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> WARNING_SECONDS;

    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("general");
        // Permission level from 0 to 4 that a source needs to use any /saferestart subcommand, 2
        // by default.
        NOTIFY_PERMISSION_LEVEL = builder.defineInRange("notifyPermissionLevel", 2, 0, 4);
        ALLOW_IMMEDIATE_RESTART = builder.define("allowImmediateRestart", false);
        // This floor applies to every schedule, including plain "schedule", so a
        // defaultCountdownSeconds below it is raised to it.
        MINIMUM_COUNTDOWN_SECONDS = builder.defineInRange("minimumCountdownSeconds", 10, 1, 86_400);
        DEFAULT_COUNTDOWN_SECONDS = builder.defineInRange("defaultCountdownSeconds", 300, 1, 86_400);
        SAVE_BEFORE_RESTART = builder.define("saveBeforeRestart", true);
        KICK_PLAYERS_BEFORE_STOP = builder.define("kickPlayersBeforeStop", false);
        KICK_MESSAGE = builder.define("kickMessage", "Server is restarting. Please reconnect soon.");
        builder.pop();

        builder.push("broadcast");
        BROADCAST_TITLE = builder.define("broadcastTitle", true);
        BROADCAST_ACTIONBAR = builder.define("broadcastActionbar", true);
        BROADCAST_CHAT = builder.define("broadcastChat", true);
        // The validator accepts only Integer elements. Because warnings are checked after each
        // decrement, only values below the countdown's start fire: a 180 second countdown warns at
        // 120, 60 and so on, but not at 180.
        WARNING_SECONDS = builder.defineList(
                "warningSeconds",
                List.of(300, 180, 120, 60, 30, 10, 5, 4, 3, 2, 1),
                value -> value instanceof Integer
        );
        builder.pop();

        builder.push("debug");
        DEBUG_LOGGING = builder.define("debugLogging", false);
        builder.pop();

        SPEC = builder.build();
    }

    private SRConfig() {}
}
