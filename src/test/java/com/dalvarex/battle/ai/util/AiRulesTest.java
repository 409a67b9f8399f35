/*
 * Checks the AI's rule helpers one at a time: TypeChart effectiveness and Hidden Power type,
 * MoveType's grouping of moves, BossAICommonUtils' reading of a Pokémon as a target, and
 * PokemonMath's expected damage. Pokémon are built at level 50 with a fixed nature, IVs and
 * ability so the numbers repeat. A singles battle is set up where a test needs one around its
 * Pokémon, for Tera or weather.
 */
package com.dalvarex.battle.ai.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.BattleTypes;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class AiRulesTest {

    private static BattlePokemon mon(String species) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species));
        pokemon.setLevel(50);
        // Nature hardy and IVs 0, so stats and damage don't vary between runs.
        pokemon.setNature(Natures.getNature("hardy"));
        Stats.PERMANENT.forEach(stat -> pokemon.setIV(stat, 0));
        // Fixing the ability to the form's first listed one keeps ability effects the same between
        // runs.
        pokemon.setAbility(Abilities.get(pokemon.getForm().getAbilities().get(0)).create());
        return new BattlePokemon(pokemon);
    }

    /** Puts the two Pokémon against each other in a singles battle, so field effects reach them. */
    private static PokemonBattle singles(BattlePokemon attacker, BattlePokemon defender) {
        // The AI side is typed as wild through an anonymous subclass of AIBattleActor.
        AIBattleActor ai = new AIBattleActor(UUID.randomUUID(), List.of(attacker), null) {
            @Override
            public ActorType getType() {
                return ActorType.WILD;
            }
        };
        PlayerBattleActor player = new PlayerBattleActor(UUID.randomUUID(), List.of(defender));
        // The defender's player side is passed as side 1 and the AI side as side 2.
        return new PokemonBattle(new BattleFormat("cobblemon", BattleTypes.INSTANCE.getSINGLES(), Set.of(), 9, -1),
                new BattleSide(player), new BattleSide(ai));
    }

    @Test
    void typeChartMultipliesBothTypesAndFollowsTera() {
        BattlePokemon gyarados = mon("gyarados");
        // Gyarados is Water and Flying: Electric hits both for 2 × 2 = 4, while Flying's Ground
        // immunity makes the product 0.
        assertEquals(4.0, TypeChart.getEffectiveness(ElementalTypes.get("electric"), gyarados));
        assertEquals(0.0, TypeChart.getEffectiveness(ElementalTypes.get("ground"), gyarados));
        // Swampert, Water/Ground, takes 2 × 2 from Grass; Empoleon, Water/Steel, takes 0.5 × 0.5
        // from Steel; Ferrothorn, Grass/Steel, takes 2 × 2 from Fire.
        assertEquals(4.0, TypeChart.getEffectiveness(ElementalTypes.get("grass"), mon("swampert")));
        assertEquals(0.25, TypeChart.getEffectiveness(ElementalTypes.get("steel"), mon("empoleon")));
        assertEquals(4.0, TypeChart.getEffectiveness(ElementalTypes.get("fire"), mon("ferrothorn")));

        // Once terastallised only the Tera type defends.
        singles(mon("pikachu"), gyarados);
        gyarados.getEffectedPokemon().setTeraType(new TeraType("electric"));
        // Both the Tera type and a TERA context are set, and the checks expect pure Electric
        // defence: Electric is resisted at 0.5, and Ground, formerly an immunity, now hits for 2.
        gyarados.getContextManager().add(new BattleContext("electric", BattleContext.Type.TERA, null));
        assertEquals(0.5, TypeChart.getEffectiveness(ElementalTypes.get("electric"), gyarados));
        assertEquals(2.0, TypeChart.getEffectiveness(ElementalTypes.get("ground"), gyarados));
    }

    @Test
    void hiddenPowerTypeFollowsTheIvs() {
        BattlePokemon pokemon = mon("unown");
        assertEquals("fighting", TypeChart.getHiddenPowerType(pokemon).getName());
        for (Stats stat : Stats.PERMANENT) {
            pokemon.getEffectedPokemon().setIV(stat, 31);
        }
        // All IVs at 31 give Dark, the other end of the Hidden Power range from all zeros.
        assertEquals("dark", TypeChart.getHiddenPowerType(pokemon).getName());
    }

    @Test
    void moveTypeSortsMovesByWhatTheyDo() {
        assertEquals(MoveType.DAMAGE, MoveType.of(Moves.getByName("thunderbolt").create()));
        assertEquals(MoveType.BUFF, MoveType.of(Moves.getByName("swordsdance").create()));
        // Reflect counts as a buff though it raises no stat, and Taunt below counts as a status
        // move though it inflicts no major status.
        assertEquals(MoveType.BUFF, MoveType.of(Moves.getByName("reflect").create()));
        assertEquals(MoveType.MALUS, MoveType.of(Moves.getByName("growl").create()));
        assertEquals(MoveType.HEAL, MoveType.of(Moves.getByName("recover").create()));
        assertEquals(MoveType.CURE, MoveType.of(Moves.getByName("healbell").create()));
        assertEquals(MoveType.STATUS, MoveType.of(Moves.getByName("toxic").create()));
        assertEquals(MoveType.STATUS, MoveType.of(Moves.getByName("taunt").create()));
        // Trick Room fits none of the other groups and falls to OTHER.
        assertEquals(MoveType.OTHER, MoveType.of(Moves.getByName("trickroom").create()));
    }

    @Test
    void aFrailPokemonLowOnHealthIsFragileInBothModes() {
        // Level 50 Pikachu: Atk 60, SpA 55, Def 45, SpD 55, HP 95, so it is no attacker and no wall.
        BattlePokemon pikachu = mon("pikachu");
        // At full health its middling stats give BALANCED.
        assertEquals(TargetType.BALANCED, BossAICommonUtils.getTargetType(pikachu, false));
        pikachu.getEffectedPokemon().setCurrentHealth(30);
        // At 30 of 95 HP, low health decides the result whichever flag is passed second.
        assertEquals(TargetType.FRAGILE, BossAICommonUtils.getTargetType(pikachu, true));
        assertEquals(TargetType.FRAGILE, BossAICommonUtils.getTargetType(pikachu, false));
    }

    @Test
    void damageEstimatesFollowTheDamageFormula() {
        BattlePokemon pikachu = mon("pikachu");
        BattlePokemon vaporeon = mon("vaporeon");
        PokemonBattle battle = singles(pikachu, vaporeon);

        // Level 50, SpA 55 against SpD 100, power 90: (22 * 90 * 55 / 100) / 50 + 2 = 23.78,
        // then STAB 1.5, super effective 2, mean roll 0.925.
        assertEquals(66, PokemonMath.expectedDamage(pikachu, vaporeon, Moves.getByName("thunderbolt").create()));
        // Thunder's 70% accuracy scales the expectation.
        assertEquals((int) Math.ceil(((22.0 * 110 * 55 / 100) / 50 + 2) * 1.5 * 2 * 0.925 * 0.7),
                PokemonMath.expectedDamage(pikachu, vaporeon, Moves.getByName("thunder").create()));
        // Thunder Wave has no power, so its expected damage is 0.
        assertEquals(0, PokemonMath.expectedDamage(pikachu, vaporeon, Moves.getByName("thunderwave").create()));

        // A burn halves physical damage; rain boosts Water and weakens Fire.
        int quickAttack = PokemonMath.expectedDamage(pikachu, vaporeon, Moves.getByName("quickattack").create());
        pikachu.getEffectedPokemon().applyStatus(Statuses.BURN);
        // The 1.0 tolerance absorbs rounding, since the halved base and the burned result are each
        // rounded up.
        assertEquals(Math.ceil(quickAttack / 2.0), PokemonMath.expectedDamage(pikachu, vaporeon, Moves.getByName("quickattack").create()), 1.0);
        // Surf is measured with Vaporeon attacking before rain is added and again after, so the
        // weather context is the only difference.
        int surf = PokemonMath.expectedDamage(vaporeon, pikachu, Moves.getByName("surf").create());
        battle.getContextManager().add(new BattleContext("RainDance", BattleContext.Type.WEATHER, null));
        // Rain's 1.5 on Water is checked within 1 for the same rounding.
        assertEquals(surf * 1.5, PokemonMath.expectedDamage(vaporeon, pikachu, Moves.getByName("surf").create()), 1.0);
    }
}
