// Stand-in for mcMMO's API (not served by any registry here).
package com.gmail.nossr50.api;

import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.mcMMO;

import org.bukkit.entity.Player;

public final class ExperienceAPI {

    private ExperienceAPI() {
    }

    public static int getLevel(Player player, PrimarySkillType skill) {
        return mcMMO.p.getProfile(player).getSkillLevel(skill);
    }
}
