// Stand-in for Brigadier's bounded integer argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.CommandContext;

public record IntegerArgumentType(int minimum, int maximum) {
    public static IntegerArgumentType integer(int minimum, int maximum) {
        return new IntegerArgumentType(minimum, maximum);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return (Integer) context.getArgument(name);
    }

    public int parse(String word) {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Expected a whole number, found " + word);
        }
        if (value < minimum || value > maximum) {
            // Out-of-range input throws IllegalArgumentException with this stub's own message;
            // Brigadier throws CommandSyntaxException.
            throw new IllegalArgumentException("Number must be from " + minimum + " to " + maximum + ", found " + value);
        }
        return value;
    }
}
