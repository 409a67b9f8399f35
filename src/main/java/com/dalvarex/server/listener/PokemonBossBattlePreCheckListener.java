/*
 * Before a battle starts, checks whether any side fields a boss Pokémon and, if so, checks each
 * player's party for banned species, held items and moves taken from BossConfig. The first
 * violation cancels the pre-start event and attaches a translatable reason. The order of the
 * checks (Pokémon, then items, then moves) decides which reason is shown. Each check is gated by
 * its own config switch and by a non-empty banned list, and the whole feature by a master switch.
 */
package com.dalvarex.server.listener;

import com.dalvarex.registry.BossConfig;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public class PokemonBossBattlePreCheckListener {
    /**
     * The three messages are built once from translation keys and reused as the cancel reason for
     * every battle.
     */
    private static final class_2561 BANNED_POKEMON_TIP = class_2561.method_43471("boss.battle.banned.pokemon");
    private static final class_2561 BANNED_ITEM_TIP = class_2561.method_43471("boss.battle.banned.item");
    private static final class_2561 BANNED_MOVE_TIP = class_2561.method_43471("boss.battle.banned.move");

    public void register() {
        // Highest priority makes this check run ahead of lower-priority subscribers to the same
        // pre-start event.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, event -> {
            if (!BossConfig.isBattleCheckEnabled()) {
                return Unit.INSTANCE;
            }

            List<BattleActor> actors = new ArrayList<>();
            // The actors are copied into a list so they can be streamed for the boss check and
            // iterated again for the player check.
            event.getBattle().getActors().forEach(actors::add);

            // 检查是否有boss参战
            boolean hasBoss = actors.stream()
                    .flatMap(actor -> actor.getPokemonList().stream())
                    .anyMatch(battlePokemon -> BossPokemonUtil.isBoss(battlePokemon.getOriginalPokemon()));

            // 如果有boss，检查所有玩家
            if (hasBoss) {
                checkAllPlayersForBannedContent(event, actors);
            }

            return Unit.INSTANCE;
        });
    }

    /**
     * 检查所有玩家是否使用了禁用内容，并在发现时取消对战
     */
    private void checkAllPlayersForBannedContent(BattleStartedEvent.Pre event, List<BattleActor> actors) {
        for (BattleActor actor : actors) {
            // One actor may carry several player UUIDs, and each is checked on its own.
            for (UUID playerUuid : actor.getPlayerUUIDs()) {
                // 从对战的玩家中查找对应的玩家对象
                class_3222 player = event.getBattle().getPlayers().stream()
                        .filter(p -> p.method_5667().equals(playerUuid))
                        .findFirst()
                        .orElse(null);

                if (player == null) continue; // 找不到玩家则跳过

                // 检查禁用Pokemon
                if (BossConfig.isPokemonCheckEnabled() && hasBannedPokemon(player)) {
                    handleBattleCancel(event, player, BANNED_POKEMON_TIP);
                    // Returning after the first violation records a single reason, and no later
                    // player or check is examined.
                    return; // 找到违规，停止检查
                }

                // 检查禁用道具
                if (BossConfig.isItemCheckEnabled() && hasBannedHoldItem(player)) {
                    handleBattleCancel(event, player, BANNED_ITEM_TIP);
                    return;
                }

                // 检查禁用招式
                if (BossConfig.isMoveCheckEnabled() && hasBannedMove(player)) {
                    handleBattleCancel(event, player, BANNED_MOVE_TIP);
                    return;
                }
            }
        }
    }

    /**
     * 取消对战并设置取消原因
     */
    private void handleBattleCancel(BattleStartedEvent.Pre event, class_3222 triggeringPlayer, class_2561 message) {
        // The guard keeps an earlier cancel and its reason intact if the event was already
        // canceled.
        if (!event.isCanceled()) {
            event.cancel();
            event.setReason((class_5250) message);
        }
    }

    /**
     * 检查玩家队伍中是否有禁用的Pokemon
     */
    private boolean hasBannedPokemon(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;

        List<String> bannedPokemonList = BossConfig.getBannedPokemonList();
        if (bannedPokemonList.isEmpty()) {
            return false;
        }

        // 遍历队伍中的所有 Pokemon（索引 0-5）
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            Species species = pokemon.getSpecies();
            class_2960 speciesId = species.getResourceIdentifier();
            String speciesName = species.getName();

            // 检查 species ID 或 name 是否在禁用列表中
            if (bannedPokemonList.contains(speciesId.toString()) ||
                bannedPokemonList.contains(speciesName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查玩家队伍中是否有持有禁用道具的Pokemon
     */
    private boolean hasBannedHoldItem(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;

        List<String> bannedItemsList = BossConfig.getBannedItemsList();
        if (bannedItemsList.isEmpty()) {
            return false;
        }

        // 遍历队伍中的所有 Pokemon
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            class_1799 heldItem = pokemon.heldItem();
            // An empty or null stack is skipped, so a Pokémon holding nothing never matches.
            if (heldItem == null || heldItem.method_7960()) continue;

            // 使用 Item Registry 获取道具的 Identifier
            class_1792 item = heldItem.method_7909();
            // The id is looked up from the registry; both its string and the stack's name text
            // from method_7954 are compared by exact, case-sensitive equality.
            class_2960 itemId = class_7923.field_41178.method_10221(item);

            if (itemId != null) {
                String itemIdStr = itemId.toString();
                String itemName = heldItem.method_7954().getString();

                // 检查 item ID 或 item name 是否在禁用列表中
                if (bannedItemsList.contains(itemIdStr) || bannedItemsList.contains(itemName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查玩家队伍中是否有使用禁用招式的Pokemon
     */
    private boolean hasBannedMove(class_3222 player) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (party == null) return false;

        List<String> bannedMovesList = BossConfig.getBannedMovesList();
        if (bannedMovesList.isEmpty()) {
            return false;
        }

        // 遍历队伍中的所有 Pokemon
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = party.get(i);
            if (pokemon == null) continue;

            // 检查该 Pokemon 的所有招式
            for (Move move : pokemon.getMoveSet()) {
                if (move == null) continue;

                MoveTemplate moveTemplate = move.getTemplate();
                if (moveTemplate == null) continue;

                // 获取招式的 Showdown ID（内部名称）和显示名称
                String moveShowdownId = moveTemplate.getName();
                String moveDisplayName = moveTemplate.getDisplayName().getString();

                // 检查 Showdown ID 或 Display Name 是否在禁用列表中
                if (bannedMovesList.contains(moveShowdownId) ||
                    bannedMovesList.contains(moveDisplayName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
