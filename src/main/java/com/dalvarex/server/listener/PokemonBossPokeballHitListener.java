/*
 * When a thrown ball hits a boss Pokémon and the thrower is a player, cancels the hit. If that
 * player is in a battle, it also drops that ball's capture action, makes the player choose again
 * with cleared responses, and asks the battle to dispatch input so the turn can go on. An optional
 * message then tells the player the boss cannot be caught. The master switch in BossConfig turns
 * all of this off.
 */
package com.dalvarex.server.listener;

import com.dalvarex.registry.BossConfig;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.Unit;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PokemonBossPokeballHitListener {

    public void register() {
        // 以 Priority.LOWEST 订阅精灵球命中事件
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.LOWEST, event -> {
            if (!BossConfig.isBossCapturePrevented()) {
                // 如果功能开关未开启，则不执行任何操作
                return Unit.INSTANCE;
            }

            // 1. 获取目标实体和投掷者
            // event.getPokeBall() 是将要击中目标的精灵球实体
            EmptyPokeBallEntity pokeBallEntity = event.getPokeBall();
            PokemonEntity targetEntity = event.getPokemon();

            // 2. 检查目标是否存在
            if (targetEntity == null) {
                return Unit.INSTANCE;
            }

            // 3. 检查投掷者是否为玩家
            class_1297 ownerEntity = pokeBallEntity.method_24921();
            // Throws whose owner is not a player are left alone, so the cancel and battle reset
            // only ever apply to player throws.
            if (!(ownerEntity instanceof class_3222 player)) {
                return Unit.INSTANCE;
            }

            // 4. 检查目标是否为boss
            Pokemon targetPokemon = targetEntity.getPokemon();
            if (BossPokemonUtil.isBoss(targetPokemon)) {
                // 5. 如果是boss，则取消事件并补发消息
                event.cancel();

                // 6. 强制重新开始战斗回合
                // 6a. 找到玩家所在的战斗
                PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
            
                // 6b. 如果战斗存在
                if (battle != null) {
                    // 6c. 获取玩家的行动 Actor
                    BattleActor playerActor = battle.getActor(player);

                    // 6d. 如果 Actor 存在
                    if (playerActor != null) {
                        // 6e. 设置行动，强制玩家立即行动
                        playerActor.setMustChoose(true);
                        // 6f. 清空准备好的招式
                        playerActor.getResponses().clear();
                    }

                    // 6g. 移除此精灵球的捕获指令
                    battle.getCaptureActions().removeIf(action -> action.getPokeBallEntity().equals(pokeBallEntity));

                    // 6h. 立即请求行动
                    battle.checkForInputDispatch();
                }
                // --- 恢复逻辑结束 ---
            
                if (BossConfig.showCaptureMessage()) {
                    // The message is sent only when showCaptureMessage is on, and after the battle
                    // has been reset.
                    player.method_7353(class_2561.method_43471("boss.pokemon.uncatchable"), true);
                }
            }

            return Unit.INSTANCE;
        });
    }
}
