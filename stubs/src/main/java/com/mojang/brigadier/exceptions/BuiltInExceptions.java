// Stand-in for Brigadier's built-in command errors, worded as the game's English translations word them.
package com.mojang.brigadier.exceptions;

/**
 * Static fields here; Brigadier reaches its built-in errors through
 * CommandSyntaxException.BUILT_IN_EXCEPTIONS, with methods such as dispatcherUnknownCommand().
 */
public final class BuiltInExceptions {
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> () -> "Integer must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> () -> "Integer must not be more than " + max + ", found " + found);
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(
            expected -> () -> "Expected literal " + expected);
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = new SimpleCommandExceptionType(
            () -> "Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = new SimpleCommandExceptionType(
            () -> "Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = new DynamicCommandExceptionType(
            c -> () -> "Invalid escape sequence '\\" + c + "' in quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(
            value -> () -> "Invalid integer '" + value + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType(
            () -> "Expected integer");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            () -> "Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            () -> "Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = new SimpleCommandExceptionType(
            () -> "Expected whitespace to end one argument, but found trailing data");
    public static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = new DynamicCommandExceptionType(
            message -> () -> "Could not parse command: " + message);

    private BuiltInExceptions() {
    }
}
