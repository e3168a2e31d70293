// Stand-in for Paper's API: org.bukkit.ChatColor, the section-sign colour codes.
package org.bukkit;

/**
 * The colours the plugin uses, each printing as its section-sign code.
 */
public enum ChatColor {
    GOLD('6'), YELLOW('e'), AQUA('b'), GREEN('a'), RED('c');

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns each {@code altColorChar} that comes before a colour code into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
