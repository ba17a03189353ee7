// Stand-in for Brigadier (Mojang's, not served by Maven Central): walks the registered command
// tree word by word and runs the command of the node the input ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (reader.canRead()) {
            if (node != null) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument: " + input);
                reader.skip();
            }
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> matched = null;
            CommandSyntaxException failure = null;
            // Children are tried in registration order and the first that parses wins, whereas
            // Brigadier prefers a literal matching the word over any argument.
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (child instanceof RequiredArgumentBuilder<?, ?> argument) arguments.put(argument.getName(), value);
                    matched = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (child instanceof RequiredArgumentBuilder) failure = e;
                }
            }
            if (matched == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: /" + input);
            }
            node = matched;
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: /" + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
