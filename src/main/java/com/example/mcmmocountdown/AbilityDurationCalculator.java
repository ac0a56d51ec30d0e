package com.example.mcmmocountdown;

import com.gmail.nossr50.api.ExperienceAPI;
import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;
import com.gmail.nossr50.mcMMO;

import org.bukkit.entity.Player;

/**
 * Works out the duration of an active super ability window from mcMMO's own
 * config ("AbilityLength" and "AbilityLengthCap" in advanced.yml).
 *
 * This calculation is used here only to show a countdown, never to actually
 * control when an ability expires.
 */
public final class AbilityDurationCalculator {

    private AbilityDurationCalculator() {
    }

    /**
     * Returns seconds as ceil(min(level, cap) / increase). Example: level 275, cap 1000, increase
     * 50 gives 6. Level 0 gives 0.
     */
    public static int calculate(Player player, SuperAbilityType ability) {
        PrimarySkillType skill = AbilitySkillMapper.getGoverningSkill(ability);
        int level = ExperienceAPI.getLevel(player, skill);

        int increaseLevel = mcMMO.p.getAdvancedConfig().getAbilityLength();
        int capLevel = mcMMO.p.getAdvancedConfig().getAbilityLengthCap();

        // A zero or negative step would divide by zero, so the ability's own max length is used
        // instead.
        if (increaseLevel <= 0) {
            return ability.getMaxLength();
        }
        int cappedLevel = Math.min(level, capLevel);
        return ceilDiv(cappedLevel, increaseLevel);
    }

    private static int ceilDiv(int numerator, int denominator) {
        // Integer ceiling for a non-negative numerator: (275 + 49) / 50 = 6.
        return (numerator + denominator - 1) / denominator;
    }
}
