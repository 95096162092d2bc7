// Stand-in for the Bukkit API: the server's bans by player name, kept while the server runs.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type {
        NAME
    }

    /** The reason for each ban, by lower-case name. */
    private final Map<String, String> reasons = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        reasons.put(target.toLowerCase(), reason);
    }

    /** The reason that the name is banned for, or null. */
    String reason(String target) {
        return reasons.get(target.toLowerCase());
    }
}
