// Stand-in for mcMMO's API (not served by any registry here): the skills that govern the super abilities.
package com.gmail.nossr50.datatypes.skills;

public enum PrimarySkillType {
    ARCHERY, AXES, CROSSBOWS, EXCAVATION, HERBALISM, MINING, SWORDS, TRIDENTS, UNARMED, WOODCUTTING
}
