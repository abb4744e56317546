// Stand-in for brigadier (not served by Maven Central): only the members Buildmancer calls.
package com.mojang.brigadier.arguments;

/** Parses an argument from the rest of a command line. */
public interface ArgumentType<T> {
    /** Parses the front of {@code rest}; {@code end[0]} is set to where the argument ends. */
    T parse(String rest, int[] end);
}
