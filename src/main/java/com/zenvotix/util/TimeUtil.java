package com.zenvotix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses human-readable time strings (e.g. "5m", "30s", "2h 15m") and
 * formats milliseconds back to a readable string.
 *
 * Supported units:
 *   s / S  — seconds
 *   m / M  — minutes
 *   h / H  — hours
 *   d / D  — days
 *   w / W  — weeks
 *
 * Examples:
 *   "5m"           → 300 000 ms
 *   "1h 30m"       → 5 400 000 ms
 *   "2d"           → 172 800 000 ms
 */
public final class TimeUtil {

    /**
     * find() picks out each number-unit pair and skips the text between them. "1h and 30m" gives
     * 5,400,000, and "5min" gives 300,000 because "in" is ignored.
     */
    private static final Pattern TIME_PATTERN =
            Pattern.compile("(\\d+)\\s*([smhdwSMHDW])");

    private static final long SECOND_MS = 1_000L;
    private static final long MINUTE_MS = 60_000L;
    private static final long HOUR_MS   = 3_600_000L;
    private static final long DAY_MS    = 86_400_000L;
    private static final long WEEK_MS   = 604_800_000L;

    private TimeUtil() {}

    /**
     * Converts a time string like "1h 30m" to milliseconds.
     *
     * @param input the raw time string from config or command
     * @return duration in milliseconds
     * @throws IllegalArgumentException if the string is unparseable or empty
     */
    public static long parse(String input) {
        if (input == null || input.isBlank()) {
            throw new IllegalArgumentException("Time string cannot be empty");
        }

        long total = 0;
        Matcher matcher = TIME_PATTERN.matcher(input.trim());
        boolean found = false;

        while (matcher.find()) {
            found = true;
            // Digit runs beyond the long range throw NumberFormatException, which is an
            // IllegalArgumentException.
            long amount = Long.parseLong(matcher.group(1));
            char unit = Character.toLowerCase(matcher.group(2).charAt(0));

            // Repeated units add up: "1m 1m" gives 120,000.
            total += amount * unitToMillis(unit);
        }

        if (!found) {
            throw new IllegalArgumentException("Invalid time format: '" + input + "'");
        }
        return total;
    }

    private static long unitToMillis(char unit) {
        return switch (unit) {
            case 's' -> SECOND_MS;
            case 'm' -> MINUTE_MS;
            case 'h' -> HOUR_MS;
            case 'd' -> DAY_MS;
            case 'w' -> WEEK_MS;
            // The pattern and the lowercasing above allow only these five letters.
            default  -> throw new IllegalArgumentException("Unknown time unit: " + unit);
        };
    }

    /**
     * Formats a duration in milliseconds as a human-readable string.
     * Shows at most two units (e.g. "1 hour 30 minutes").
     *
     * @param millis duration in milliseconds
     * @return human-readable string
     */
    public static String format(long millis) {
        if (millis <= 0) return "0 seconds";

        // Milliseconds below a whole second are dropped: 1,500 gives "1 second".
        long remaining = millis / SECOND_MS; // work in seconds

        long weeks   = remaining / (7 * 24 * 3600);
        remaining    %= (7 * 24 * 3600);
        long days    = remaining / (24 * 3600);
        remaining    %= (24 * 3600);
        long hours   = remaining / 3600;
        remaining    %= 3600;
        long minutes = remaining / 60;
        long seconds = remaining % 60;

        // Build list of non-zero parts, show at most 2 most-significant units
        List<String> parts = new ArrayList<>(2);
        appendIfPositive(parts, weeks,   "week");
        appendIfPositive(parts, days,    "day");
        appendIfPositive(parts, hours,   "hour");
        appendIfPositive(parts, minutes, "minute");
        appendIfPositive(parts, seconds, "second");

        // This is reached for inputs from 1 to 999 ms, which round down to zero seconds.
        if (parts.isEmpty()) return "0 seconds";

        // Return at most 2 parts for readability
        int end = Math.min(2, parts.size());
        return String.join(" ", parts.subList(0, end));
    }

    private static void appendIfPositive(List<String> list, long value, String singular) {
        if (value > 0) {
            list.add(value + " " + singular + (value == 1 ? "" : "s"));
        }
    }
}
