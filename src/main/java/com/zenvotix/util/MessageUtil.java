package com.zenvotix.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Turns {@code &}-coded messages into components, fills placeholders
 * and sends the result.
 */
public final class MessageUtil {

    private static final LegacyComponentSerializer SERIALIZER =
            LegacyComponentSerializer.legacyAmpersand();

    private MessageUtil() {}

    /** Converts {@code &} colour codes into a component. */
    public static Component color(String message) {
        return SERIALIZER.deserialize(message);
    }

    /** Sends a colour-coded message to a player or the console. */
    public static void send(CommandSender sender, String message) {
        sender.sendMessage(color(message));
    }

    /**
     * Replaces each placeholder key with the value after it,
     * e.g. {@code placeholders(msg, "%player%", name, "%time%", time)}.
     */
    public static String placeholders(String message, String... keysAndValues) {
        String result = message;
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result = result.replace(keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }
}
