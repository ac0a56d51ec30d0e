// Stand-in for mcMMO's API (not served by any registry here): the profiles of the players online, once loaded.
package com.gmail.nossr50.util.player;

import com.gmail.nossr50.datatypes.player.McMMOPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class UserManager {

    private static final Map<UUID, McMMOPlayer> PLAYERS = new HashMap<>();

    private UserManager() {
    }

    /** Null until mcMMO has loaded the player's profile, and again once they quit. */
    public static McMMOPlayer getPlayer(Player player) {
        return PLAYERS.get(player.getUniqueId());
    }

    public static void track(Player player, McMMOPlayer profile) {
        PLAYERS.put(player.getUniqueId(), profile);
    }

    public static McMMOPlayer remove(Player player) {
        return PLAYERS.remove(player.getUniqueId());
    }

    public static void clearAll() {
        PLAYERS.clear();
    }
}
