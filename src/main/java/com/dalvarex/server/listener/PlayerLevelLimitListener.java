/*
 * Keeps player-owned Pokémon from going past the level cap read from BossConfig while the player
 * level limit is enabled. The pre-experience and candy-use events are cancelled once a limited
 * Pokémon is already at or above the cap, which stops further gains at the source. Level-up and
 * post-experience events then pull any Pokémon that still crossed the cap back to exactly the cap
 * level and its experience threshold. Pokémon with no owning player are never touched by these
 * listeners. forceSetToMaxLevel is a public helper that sets a Pokémon to the cap directly.
 */
package com.dalvarex.server.listener;

import com.dalvarex.registry.BossConfig;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

public class PlayerLevelLimitListener {

    public void register() {
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.LOWEST, event -> {

            Pokemon pokemon = event.getPokemon();
            // Only Pokémon already at or above the cap are blocked, so one level below may still
            // gain enough to overshoot; the LEVEL_UP and POST handlers trim that overshoot.
            if (isPokemonLevelLimited(pokemon) && isPokemonAtMaxLevel(pokemon)) {
                event.cancel();
            }

            return Unit.INSTANCE;
        });

        CobblemonEvents.LEVEL_UP_EVENT.subscribe(Priority.LOWEST, evt -> {
            Pokemon pokemon = evt.getPokemon();
            if (isPokemonLevelLimited(pokemon)) {
                capPokemonLevel(pokemon);
            }
            return Unit.INSTANCE;
        });

        CobblemonEvents.EXPERIENCE_CANDY_USE_PRE.subscribe(Priority.LOWEST, event -> {

            Pokemon pokemon = event.getPokemon();
            if (isPokemonLevelLimited(pokemon) && isPokemonAtMaxLevel(pokemon)) {
                event.cancel();
            }

            return Unit.INSTANCE;
        });

        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(Priority.LOWEST, event -> {

            Pokemon pokemon = event.getPokemon();
            if (isPokemonLevelLimited(pokemon)) {
                // Same test as isPokemonAtMaxLevel, so capPokemonLevel only runs once the cap has
                // been reached.
                if (pokemon.getLevel() >= BossConfig.getMaxPlayerPokemonLevel()) {
                    capPokemonLevel(pokemon);
                }
            }

            return Unit.INSTANCE;
        });
    }

    private boolean isPokemonLevelLimited(Pokemon pokemon) {
        // A null owner player means the Pokémon has no owning player, so it is never limited
        // whatever the config says.
        return BossConfig.isPlayerLevelLimitEnabled() && pokemon.getOwnerPlayer() != null;
    }

    private boolean isPokemonAtMaxLevel(Pokemon pokemon) {
        return pokemon.getLevel() >= BossConfig.getMaxPlayerPokemonLevel();
    }

    private int getMaxLevelExperience(Pokemon pokemon) {
        ExperienceGroup experienceGroup = pokemon.getExperienceGroup();
        // Total experience needed to reach the cap level in this Pokémon's own experience group,
        // so the threshold differs between groups.
        return experienceGroup.getExperience(BossConfig.getMaxPlayerPokemonLevel());
    }

    /**
     * Above the cap, experience and level are both reset: with a cap of 50 and level 52,
     * experience becomes the group's total for 50, then setLevel pins the level to 50 whatever the
     * experience update worked out. At the cap, extra experience is dropped back to the threshold.
     * Below the cap nothing changes.
     */
    private void capPokemonLevel(Pokemon pokemon) {
        int maxLevel = BossConfig.getMaxPlayerPokemonLevel();
        int maxExp = getMaxLevelExperience(pokemon);
        if (pokemon.getLevel() > maxLevel) {
            pokemon.setExperienceAndUpdateLevel(maxExp);
            pokemon.setLevel(maxLevel);
        } else if (pokemon.getLevel() == maxLevel && pokemon.getExperience() != maxExp) {
            pokemon.setExperienceAndUpdateLevel(maxExp);
        }
    }

    /**
     * Unlike capPokemonLevel, this ignores the current level and the enabled flag, so a
     * lower-level Pokémon is raised to the cap as well.
     */
    public void forceSetToMaxLevel(Pokemon pokemon) {
        int maxLevel = BossConfig.getMaxPlayerPokemonLevel();
        int totalExp = getMaxLevelExperience(pokemon);
        pokemon.setExperienceAndUpdateLevel(totalExp);
        pokemon.setLevel(maxLevel);
    }

}
