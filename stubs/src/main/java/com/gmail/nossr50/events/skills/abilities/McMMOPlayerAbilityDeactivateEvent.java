// Stand-in for mcMMO's API (not served by any registry here): fired when a super ability ends and its cooldown
// has started.
package com.gmail.nossr50.events.skills.abilities;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import org.bukkit.entity.Player;

public class McMMOPlayerAbilityDeactivateEvent extends McMMOPlayerAbilityEvent {

    public McMMOPlayerAbilityDeactivateEvent(Player player, SuperAbilityType ability) {
        super(player, ability);
    }
}
