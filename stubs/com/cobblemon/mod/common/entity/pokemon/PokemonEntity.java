// Stand-in for Cobblemon's PokemonEntity: a Pokémon out in the world.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.pokemon.effects.EffectTracker;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4095;

public class PokemonEntity extends class_1309 {
    public static final class_1299<PokemonEntity> TYPE = new class_1299<>(class_2960.method_60655("cobblemon", "pokemon"));

    private static final class_2940<Optional<UUID>> BATTLE_ID = new class_2940<>(17);
    private static final class_2940<Boolean> UNBATTLEABLE = new class_2940<>(18);

    private final Pokemon pokemon;
    private final List<Object> busyLocks = new ArrayList<>();
    private final EffectTracker effects = new EffectTracker();
    private class_1309 target;
    private boolean aiDisabled;

    public PokemonEntity(class_3218 world, Pokemon pokemon) {
        super(TYPE, world);
        this.pokemon = pokemon;
    }

    /** Without a custom name, the entity is named after its Pokémon. */
    @Override
    public class_2561 method_5477() {
        return method_5797() != null ? method_5797() : getPokemon().getDisplayName(false);
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** The tracked id of the battle the Pokémon is in, empty outside battle. */
    public static class_2940<Optional<UUID>> getBATTLE_ID() {
        return BATTLE_ID;
    }

    public void setBattleId(UUID battleId) {
        method_5841().method_12778(BATTLE_ID, Optional.ofNullable(battleId));
    }

    /** The tracked flag that keeps players from starting a battle with the Pokémon. */
    public static class_2940<Boolean> getUNBATTLEABLE() {
        return UNBATTLEABLE;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(BATTLE_ID, Optional.empty());
        builder.method_56912(UNBATTLEABLE, false);
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public void method_5977(boolean aiDisabled) {
        // This is kept in a plain field here. Minecraft stores the flag in tracked data, so
        // clients see it.
        this.aiDisabled = aiDisabled;
    }

    /** Gives the Pokémon a new, empty brain. */
    public void remakeBrain() {
        // This brain has no sensors or behaviours, unlike Cobblemon's, which fills in the
        // Pokémon's AI tasks.
        setBrain(new class_4095());
    }

    public EffectTracker getEffects() {
        return effects;
    }

    /** What keeps the Pokémon busy (a battle, ...); a busy Pokémon is left alone. */
    public List<Object> getBusyLocks() {
        return busyLocks;
    }
}
