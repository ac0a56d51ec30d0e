// Stand-in for the Bukkit API (not served by any registry here): Minecraft's formatting codes, those the plug-in uses.
package org.bukkit;

public enum ChatColor {
    DARK_AQUA('3'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f'),
    STRIKETHROUGH('m'), BOLD('l'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final String code;

    ChatColor(char code) {
        this.code = "" + COLOR_CHAR + code;
    }

    @Override
    public String toString() {
        return code;
    }

    /** The text without any formatting code. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }
}
