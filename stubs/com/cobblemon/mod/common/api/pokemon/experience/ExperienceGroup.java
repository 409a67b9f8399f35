// Stand-in for Cobblemon's ExperienceGroup: a growth rate, the total experience each level takes.
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceGroup {
    /** The "medium fast" growth rate: level cubed. */
    ExperienceGroup MEDIUM_FAST = level -> level * level * level;

    /** The total experience a Pokémon has on reaching the level. */
    int getExperience(int level);

    /** The highest level (1 to 100) whose total the experience reaches. */
    default int getLevel(int experience) {
        int level = 1;
        while (level < 100 && getExperience(level + 1) <= experience) {
            level++;
        }
        return level;
    }
}
