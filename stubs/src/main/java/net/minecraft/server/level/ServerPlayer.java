// Stand-in for Minecraft's online player: prints what the player receives, with its name and channel.
package net.minecraft.server.level;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;

public class ServerPlayer {
    public final String name;
    public final Connection connection = new Connection();
    private final PrintStream out;

    public ServerPlayer(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public void sendSystemMessage(Component message) {
        out.println("[" + name + "] chat: " + message);
    }

    public final class Connection {
        public void send(Object packet) {
            // Prints the packet instead of sending it to the client.
            out.println("[" + name + "] " + packet);
        }

        public void disconnect(Component reason) {
            out.println("[" + name + "] disconnected: " + reason);
        }
    }
}
