// Stand-in for the Bukkit API: only the colours and the member that KeepItClean uses.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    DARK_PURPLE('5'), RED('c'), YELLOW('e'), WHITE('f');

    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)\u00A7[0-9A-FK-OR]");
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }
}
