// Stand-in for mcMMO's API (not served by any registry here): fired before a super ability starts; cancelling it
// keeps the ability from starting.
package com.gmail.nossr50.events.skills.abilities;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class McMMOPlayerAbilityActivateEvent extends McMMOPlayerAbilityEvent implements Cancellable {

    private boolean cancelled;

    public McMMOPlayerAbilityActivateEvent(Player player, SuperAbilityType ability) {
        super(player, ability);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
