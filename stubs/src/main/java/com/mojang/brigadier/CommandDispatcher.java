// Stand-in for Brigadier's dispatcher: parses a typed line against the registered tree and runs it.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(CommandNode<S> command) {
        root.then(command);
    }

    public int execute(String line, S source) {
        CommandNode<S> node = root;
        CommandContext<S> context = new CommandContext<>(source);
        words:
        for (String word : line.trim().split(" +")) {
            for (CommandNode<S> child : node.children) {
                if (child.requirement.test(source) && (child.type != null || child.name.equals(word))) {
                    if (child.type != null) {
                        context.arguments.put(child.name, child.type.parse(word));
                    }
                    node = child;
                    continue words;
                }
            }
            // Unknown words throw IllegalArgumentException here, while Brigadier throws its
            // checked CommandSyntaxException.
            throw new IllegalArgumentException("Unknown command: " + line);
        }
        if (node.command == null) {
            throw new IllegalArgumentException("Incomplete command: " + line);
        }
        return node.command.applyAsInt(context);
    }
}
