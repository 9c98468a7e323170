// Stand-in for Brigadier's command context: the source and the parsed arguments.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    final Map<String, Object> arguments = new HashMap<>();

    CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public Object getArgument(String name) {
        return arguments.get(name);
    }
}
