/*
 * Replaces three argument parsers of a battle message so positions with multi-digit side ids, such
 * as "p12a" or "p12", are accepted. Each handler runs at the head of its target and sets a return
 * value on every path, so the original parser never runs and malformed input yields null. The two
 * optional-argument handlers pass the parsed position to the battle's own lookups, which
 * PokemonBattleMixin also extends, and turn any exception from them into null.
 */
package com.dalvarex.mixin;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.regex.Pattern;

import kotlin.Pair;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BattleMessage.class)
public abstract class BattleMessageMixin {
    /**
     * A position with a slot letter: "p", one or more digits, then one lowercase letter, e.g.
     * "p3b" or "p12a".
     */
    private static final Pattern BOSS_PNX = Pattern.compile("p\\d+[a-z]");

    /**
     * The side-only form with no slot letter, e.g. "p12"; passing either pattern is enough.
     */
    private static final Pattern BOSS_PN = Pattern.compile("p\\d+");

    @Shadow
    public abstract String argumentAt(int index);

    @Shadow
    public abstract String optionalArgument(String name);

    @Inject(method = "pnxAndUuid", at = @At("HEAD"), cancellable = true)
    private void boss$allowExtendedPnx(int index, CallbackInfoReturnable<Pair<String, String>> cir) {
        String arg = this.argumentAt(index);
        if (arg == null || arg.length() < 2) {
            cir.setReturnValue(null);
            return;
        }

        String[] split = arg.split(":", 2);
        if (split.length != 2) {
            cir.setReturnValue(null);
            return;
        }

        String pnx = split[0].trim();
        String uuid = split[1].trim();

        if (!BOSS_PNX.matcher(pnx).matches() && !BOSS_PN.matcher(pnx).matches()) {
            cir.setReturnValue(null);
            return;
        }

        cir.setReturnValue(new Pair<>(pnx, uuid));
    }

    /**
     * Only the part before the colon is used here; the text after it is ignored when resolving the
     * actor and active slot.
     */
    @Inject(method = "actorAndActivePokemonFromOptional", at = @At("HEAD"), cancellable = true)
    private void boss$allowExtendedOptionalActor(PokemonBattle battle,
                                                 String optionalArg,
                                                 CallbackInfoReturnable<Pair<BattleActor, ActiveBattlePokemon>> cir) {
        String value = this.optionalArgument(optionalArg);
        if (value == null || value.isBlank()) {
            cir.setReturnValue(null);
            return;
        }

        String[] split = value.split(":", 2);
        if (split.length != 2) {
            cir.setReturnValue(null);
            return;
        }

        String pnx = split[0].trim();

        if (!BOSS_PNX.matcher(pnx).matches() && !BOSS_PN.matcher(pnx).matches()) {
            cir.setReturnValue(null);
            return;
        }

        // A position can pass the patterns yet name no known actor or slot; the lookup then
        // throws, and that is reported as null.
        try {
            Pair<BattleActor, ActiveBattlePokemon> resolved = battle.getActorAndActiveSlotFromPNX(pnx);
            cir.setReturnValue(resolved);
        } catch (Exception ignored) {
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "battlePokemonFromOptional", at = @At("HEAD"), cancellable = true)
    private void boss$allowExtendedOptionalBattlePokemon(PokemonBattle battle,
                                                         String optionalArg,
                                                         CallbackInfoReturnable<BattlePokemon> cir) {
        String value = this.optionalArgument(optionalArg);
        if (value == null || value.isBlank()) {
            cir.setReturnValue(null);
            return;
        }

        String[] split = value.split(":", 2);
        if (split.length != 2) {
            cir.setReturnValue(null);
            return;
        }

        String pnx = split[0].trim();
        String uuid = split[1].trim();

        if (!BOSS_PNX.matcher(pnx).matches() && !BOSS_PN.matcher(pnx).matches()) {
            cir.setReturnValue(null);
            return;
        }

        // The lookup throws for an unknown side or uuid, which becomes null here.
        try {
            BattlePokemon bp = battle.getBattlePokemon(pnx, uuid);
            cir.setReturnValue(bp);
        } catch (Exception ignored) {
            cir.setReturnValue(null);
        }
    }
}
