// Stand-in for mcMMO's API (not served by any registry here): a player's skill levels and ability state. Times are
// server ticks; the cooldown deadline is set when an ability starts, counting its length and then its cooldown.
package com.gmail.nossr50.datatypes.player;

import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;

public class McMMOPlayer {

    private final Map<PrimarySkillType, Integer> levels = new EnumMap<>(PrimarySkillType.class);
    private final Set<SuperAbilityType> abilityModes = EnumSet.noneOf(SuperAbilityType.class);
    private final Map<SuperAbilityType, Long> cooldownEndTicks = new EnumMap<>(SuperAbilityType.class);

    public int getSkillLevel(PrimarySkillType skill) {
        return levels.getOrDefault(skill, 0);
    }

    public void setSkillLevel(PrimarySkillType skill, int level) {
        levels.put(skill, level);
    }

    public boolean getAbilityMode(SuperAbilityType ability) {
        return abilityModes.contains(ability);
    }

    /** Turns the ability on; its cooldown ends at the given tick. */
    public void activate(SuperAbilityType ability, long cooldownEndTick) {
        abilityModes.add(ability);
        cooldownEndTicks.put(ability, cooldownEndTick);
    }

    /** Turns the ability off; false when it was not on (it ended already, or the player quit). */
    public boolean deactivate(SuperAbilityType ability) {
        return abilityModes.remove(ability);
    }

    /** On quit every ability ends at once, while its cooldown runs on. */
    public void resetAbilityModes() {
        abilityModes.clear();
    }

    public boolean isAbilityOnCooldown(SuperAbilityType ability) {
        return calculateTimeRemaining(ability) > 0;
    }

    /** Whole seconds until the ability can be used again, rounded up; 0 when it is ready. */
    public int calculateTimeRemaining(SuperAbilityType ability) {
        long ticksLeft = cooldownEndTicks.getOrDefault(ability, 0L) - Bukkit.getServer().getScheduler().getCurrentTick();
        return ticksLeft <= 0 ? 0 : (int) ((ticksLeft + 19) / 20);
    }
}
