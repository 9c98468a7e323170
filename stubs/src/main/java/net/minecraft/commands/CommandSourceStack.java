// Stand-in for Minecraft's command source: who runs a command, at what permission level, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public record CommandSourceStack(MinecraftServer getServer, String getTextName, int level, Consumer<Component> output) {
    public boolean hasPermission(int level) {
        return this.level >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component component = message.get();
        output.accept(component);
        if (allowLogging) {
            getServer.log("[" + getTextName + ": " + component + "]");
        }
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
