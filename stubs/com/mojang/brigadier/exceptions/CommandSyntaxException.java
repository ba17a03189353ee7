// Stand-in for Brigadier (Mojang's, not served by Maven Central): a command that can't be run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
