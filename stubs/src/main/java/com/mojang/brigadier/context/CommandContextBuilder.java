// Stand-in for Brigadier's CommandContextBuilder: what the parser has matched so far.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private int start;
    private int end;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.start = start;
        this.end = start;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, start);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        copy.end = end;
        return copy;
    }

    public S getSource() {
        return source;
    }

    /**
     * Takes the bare value; Brigadier's takes a ParsedArgument holding the value and its range.
     */
    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    /**
     * Takes two ints; Brigadier's takes one StringRange.
     */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, int nodeStart, int nodeEnd) {
        nodes.add(node);
        start = Math.min(start, nodeStart);
        end = Math.max(end, nodeEnd);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** True when no node has been matched (the range covers no characters). */
    public boolean isRangeEmpty() {
        return start == end;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, arguments, command);
    }
}
