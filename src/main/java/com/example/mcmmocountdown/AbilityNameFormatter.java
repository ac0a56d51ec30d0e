package com.example.mcmmocountdown;

import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

import java.util.Locale;

/**
 * Turns a super ability's enum name into the nice, space-separated name shown to players:
 * SUPER_BREAKER gives "Super Breaker".
 */
public final class AbilityNameFormatter {

    private AbilityNameFormatter() {
    }

    public static String format(SuperAbilityType ability) {
        StringBuilder name = new StringBuilder();
        for (String word : ability.name().split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return name.toString();
    }
}
