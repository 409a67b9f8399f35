/*
 * Hooks battle start and close so the boss runtime is prepared before the Showdown simulator
 * starts a battle and is cleared when the battle closes. It also swaps the team packing used
 * during start-up for a version that adds boss data. All of the work is delegated to the hook
 * classes; these handlers only route the calls.
 */
package com.dalvarex.mixin;

import com.dalvarex.showdown.patch.hook.BossBattleLifecycleHooks;
import com.dalvarex.showdown.patch.hook.BossBattleRegistryHooks;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BattleRegistry.class)
public abstract class BattleRegistryMixin {

    @Inject(
            method = "startShowdown(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V",
            at = @At("HEAD")
    )
    private void boss$prepareAsymmetricRuntimeBeforeShowdown(PokemonBattle battle, CallbackInfo ci) {
        BossBattleLifecycleHooks.onStartShowdown(battle);
    }

    /**
     * Every packTeam call inside startShowdown is replaced, and the registry instance is ignored,
     * so the packed team string comes only from the boss hook.
     */
    @Redirect(
            method = "startShowdown(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/battles/BattleRegistry;packTeam(Ljava/util/List;)Ljava/lang/String;"
            )
    )
    private String boss$packTeamWithBossExtraData(BattleRegistry instance, List<BattlePokemon> pokemonList) {
        return BossBattleRegistryHooks.packTeamWithBossData(pokemonList);
    }

    @Inject(
            method = "closeBattle(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;)V",
            at = @At("HEAD")
    )
    private static void boss$clearBossRuntimeOnBattleClose(PokemonBattle battle, CallbackInfo ci) {
        BossBattleLifecycleHooks.onCloseBattle(battle);
    }

}
