// Stand-in for mcMMO's API (not served by any registry here): the super abilities, each with the skill whose level
// sets its length.
package com.gmail.nossr50.datatypes.skills;

public enum SuperAbilityType {
    BERSERK(PrimarySkillType.UNARMED),
    BLAST_MINING(PrimarySkillType.MINING),
    EXPLOSIVE_SHOT(PrimarySkillType.ARCHERY),
    GIGA_DRILL_BREAKER(PrimarySkillType.EXCAVATION),
    GREEN_TERRA(PrimarySkillType.HERBALISM),
    SERRATED_STRIKES(PrimarySkillType.SWORDS),
    SKULL_SPLITTER(PrimarySkillType.AXES),
    SUPER_BREAKER(PrimarySkillType.MINING),
    SUPER_SHOTGUN(PrimarySkillType.CROSSBOWS),
    TREE_FELLER(PrimarySkillType.WOODCUTTING),
    TRIDENTS_SUPER_ABILITY(PrimarySkillType.TRIDENTS);

    private final PrimarySkillType skill;

    SuperAbilityType(PrimarySkillType skill) {
        this.skill = skill;
    }

    public PrimarySkillType getSkill() {
        return skill;
    }

    /** The longest an ability may last, in seconds; this stand-in sets no such limit, so 0. */
    public int getMaxLength() {
        return 0;
    }
}
