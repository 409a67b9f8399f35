/*
 * Replaces two battle lookups so positions whose side id has more than one digit resolve
 * correctly. The side id is everything before a trailing slot letter and is matched against each
 * actor's showdown id. Then a slot letter or a uuid selects the Pokémon. Once past its length
 * check, each handler either returns a result or throws IllegalStateException, so the original
 * lookup never runs. BattleMessageMixin catches these throws and turns them into null.
 */
package com.dalvarex.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import kotlin.Pair;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PokemonBattle.class)
public abstract class PokemonBattleMixin {

    @Shadow
    public abstract Iterable<BattleActor> getActors();

    @Inject(method = "getActorAndActiveSlotFromPNX", at = @At("HEAD"), cancellable = true)
    private void boss$resolveExtendedPnx(String pnx,
                                         CallbackInfoReturnable<Pair<BattleActor, ActiveBattlePokemon>> cir) {
        // A null position, or one under three characters and so too short for a side plus a slot
        // letter, is left to the original method.
        if (pnx == null || pnx.length() < 3) {
            return;
        }

        // The last character is taken as the slot letter here: "p12a" gives actor "p12" and letter
        // 'a'.
        String actorId = pnx.substring(0, pnx.length() - 1);
        char letter = pnx.charAt(pnx.length() - 1);

        BattleActor foundActor = null;
        for (BattleActor actor : this.getActors()) {
            if (actorId.equals(actor.getShowdownId())) {
                foundActor = actor;
                break;
            }
        }

        if (foundActor == null) {
            throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown actor");
        }

        ActiveBattlePokemon foundActive = null;
        // Only the side's active Pokémon are searched, so a benched Pokémon is never returned.
        for (ActiveBattlePokemon active : foundActor.getSide().getActivePokemon()) {
            if (active.getLetter() == letter) {
                foundActive = active;
                break;
            }
        }

        if (foundActive == null) {
            throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown pokemon");
        }

        cir.setReturnValue(new Pair<>(foundActor, foundActive));
    }

    @Inject(method = "getBattlePokemon", at = @At("HEAD"), cancellable = true)
    private void boss$resolveBattlePokemon(String pnx,
                                           String pokemonID,
                                           CallbackInfoReturnable<BattlePokemon> cir) {
        if (pnx == null || pnx.length() < 2) {
            return;
        }

        // A trailing slot letter is dropped, so "p12a" and a bare multi-digit side id like "p12"
        // both give actor "p12".
        String actorId = Character.isLetter(pnx.charAt(pnx.length() - 1)) ? pnx.substring(0, pnx.length() - 1) : pnx;

        BattleActor foundActor = null;
        for (BattleActor actor : this.getActors()) {
            if (actorId.equals(actor.getShowdownId())) {
                foundActor = actor;
                break;
            }
        }

        if (foundActor == null) {
            throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown actor");
        }

        BattlePokemon foundPokemon = null;
        // The match is on the uuid's string form, so pokemonID must equal the lowercase hyphenated
        // text that UUID.toString produces.
        for (BattlePokemon pokemon : foundActor.getPokemonList()) {
            if (pokemon.getUuid().toString().equals(pokemonID)) {
                foundPokemon = pokemon;
                break;
            }
        }

        if (foundPokemon == null) {
            throw new IllegalStateException("Invalid pnx: " + pnx + " - unknown pokemon");
        }

        cir.setReturnValue(foundPokemon);
    }

}
