package com.example.mcmmocountdown;

import com.gmail.nossr50.datatypes.skills.PrimarySkillType;
import com.gmail.nossr50.datatypes.skills.SuperAbilityType;

/**
 * Deliberately an explicit switch instead of parsing a super ability's name.
 *
 * If an mcMMO ability is missing here, this throws immediately with a clear
 * message rather than silently assigning the wrong skill.
 */
public final class AbilitySkillMapper {

    private AbilitySkillMapper() {
    }

    /**
     * The exception reaches AbilityDurationCalculator and everything that calls it, including the
     * activation handler. refreshDisplay only calculates for abilities currently active, so an
     * unmapped ability fails only while it is active.
     */
    public static PrimarySkillType getGoverningSkill(SuperAbilityType ability) {
        return switch (ability) {
            // Blast Mining shares the Mining level with Super Breaker.
            case SUPER_BREAKER, BLAST_MINING -> PrimarySkillType.MINING;
            case GIGA_DRILL_BREAKER -> PrimarySkillType.EXCAVATION;
            case TREE_FELLER -> PrimarySkillType.WOODCUTTING;
            case GREEN_TERRA -> PrimarySkillType.HERBALISM;
            case BERSERK -> PrimarySkillType.UNARMED;
            case SKULL_SPLITTER -> PrimarySkillType.AXES;
            case SERRATED_STRIKES -> PrimarySkillType.SWORDS;
            case EXPLOSIVE_SHOT -> PrimarySkillType.ARCHERY;
            case SUPER_SHOTGUN -> PrimarySkillType.CROSSBOWS;
            case TRIDENTS_SUPER_ABILITY -> PrimarySkillType.TRIDENTS;
            default -> throw new IllegalArgumentException(
                    "No governing skill mapping defined for ability: " + ability
                            + " - add a case for it in AbilitySkillMapper.java");
        };
    }
}
