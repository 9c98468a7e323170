// Stand-in for Minecraft's command tree helpers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandNode;
import com.mojang.brigadier.arguments.IntegerArgumentType;

public final class Commands {
    private Commands() {}

    public static CommandNode<CommandSourceStack> literal(String name) {
        return new CommandNode<>(name, null);
    }

    /**
     * Only integer arguments, unlike Minecraft's generic argument.
     */
    public static CommandNode<CommandSourceStack> argument(String name, IntegerArgumentType type) {
        return new CommandNode<>(name, type);
    }
}
