/*
 * Connects the restart countdown to the running server by registering the /saferestart command
 * tree and forwarding every server tick to RestartManager. Each subcommand handler calls one
 * RestartManager method and turns its outcome into feedback for the command source. A handler
 * returns 0 only when the manager reports failure, and that return value becomes the command's
 * result. The whole tree is gated by the configured permission level, which the requires predicate
 * reads each time it is checked.
 */
package net.talnebex.saferestart;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RestartEvents {
    private RestartEvents() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Plain "schedule" uses the configured default length, while "schedule <seconds>" is
        // limited by Brigadier to 1..86400. Both paths go through schedule, where the minimum
        // still applies: "schedule 3" with a minimum of 10 counts down 10 seconds.
        event.getDispatcher().register(Commands.literal("saferestart")
                .requires(source -> source.hasPermission(SRConfig.NOTIFY_PERMISSION_LEVEL.get()))
                .then(Commands.literal("schedule")
                        .executes(context -> schedule(context.getSource(), SRConfig.DEFAULT_COUNTDOWN_SECONDS.get()))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 86_400))
                                .executes(context -> schedule(context.getSource(), IntegerArgumentType.getInteger(context, "seconds")))))
                .then(Commands.literal("cancel")
                        .executes(context -> cancel(context.getSource())))
                .then(Commands.literal("now")
                        .executes(context -> now(context.getSource())))
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.literal("reload")
                        .executes(context -> reload(context.getSource())))
                .then(Commands.literal("debug")
                        .executes(context -> debug(context.getSource()))));
    }

    @SubscribeEvent
    public static void serverTick(ServerTickEvent.Post event) {
        // The Post event fires after each server tick, and RestartManager treats 20 of these as
        // one second.
        RestartManager.tick(event.getServer());
    }

    private static int schedule(CommandSourceStack source, int seconds) {
        // The source's text name becomes the actor shown in broadcasts and status. The minimum is
        // read on each call, so a config reload takes effect for the next schedule.
        RestartManager.ScheduleResult result = RestartManager.schedule(source.getServer(), seconds, SRConfig.MINIMUM_COUNTDOWN_SECONDS.get(), source.getTextName());
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }

        // Passing true lets this feedback also go to other operators and the server log, unlike
        // status.
        source.sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    private static int cancel(CommandSourceStack source) {
        RestartManager.ScheduleResult result = RestartManager.cancel(source.getServer(), source.getTextName());
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    private static int now(CommandSourceStack source) {
        RestartManager.ScheduleResult result = RestartManager.scheduleNow(source.getServer(), source.getTextName());
        if (!result.success()) {
            source.sendFailure(Component.literal(result.message()));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    private static int status(CommandSourceStack source) {
        // Passing false keeps the status reply to the caller only. The status text is built by the
        // supplier rather than up front.
        source.sendSuccess(RestartManager::status, false);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        if (!RestartManager.reload(source.getServer())) {
            source.sendFailure(Component.literal("Safe Restart reload failed."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("Safe Restart reloaded."), true);
        return 1;
    }

    private static int debug(CommandSourceStack source) {
        // This toggles only the runtime override. If debugLogging is true in the config, logging
        // stays on even when this reports "off".
        boolean enabled = RestartManager.toggleDebug();
        source.sendSuccess(() -> Component.literal("Safe Restart debug is now " + (enabled ? "on" : "off") + "."), true);
        return 1;
    }
}
