// Stand-in for brigadier (not served by Maven Central): only the members Buildmancer calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** Holds the command tree and runs command lines through it. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(ArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.children.put(node.name, node);
        return node;
    }

    /** Walks the tree word by word: a literal child that matches the next word wins over an
     *  argument child, a node whose requirement fails does not exist for this source, and a
     *  redirect goes on at its target. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        String rest = input;
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            int[] end = { word.length() };
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.children.values())
                if (child.type == null && child.name.equals(word) && child.requirement.test(source)) { next = child; break; }
            if (next == null) for (CommandNode<S> child : node.children.values())
                if (child.type != null && child.requirement.test(source)) {
                    arguments.put(child.name, child.type.parse(rest, end));
                    next = child;
                    break;
                }
            if (next == null) throw unknown();
            rest = rest.substring(end[0]);
            if (rest.startsWith(" ")) rest = rest.substring(1);
            node = next.redirect != null ? next.redirect : next;
        }
        if (node.command == null) throw unknown();
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command");
    }
}
