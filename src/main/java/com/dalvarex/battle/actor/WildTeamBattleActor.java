/*
 * Wraps a list of PokemonEntity instances into one wild AI battle actor whose backing entity is a
 * VirtualController spawned at the first entity's position. fromPokemonEntities builds a
 * BattlePokemon for each entity, adds the controller to the level, registers the controller's UUID
 * as a battle ID and puts a "battle" busy lock on every entity; the private constructor reuses
 * that same UUID as the actor UUID. When sendUpdate sees a BattleEndPacket it undoes this setup:
 * it clears each team entity's battle state, drops the actor's UUID from the controller's
 * battle-ID tag, and removes the controller once that tag is empty. VirtualController keeps its
 * battle IDs in a tracked compound tag and writes it to and reads it from saved entity data.
 */
package com.dalvarex.battle.actor;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.FleeableBattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket;
import com.cobblemon.mod.common.util.LocalizationUtilsKt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kotlin.Pair;
import kotlin.Unit;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5250;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creature with wild team in battle
 * Support combination with other creature,
 * Support setting ai
 */
public class WildTeamBattleActor extends AIBattleActor
        implements EntityBackedBattleActor<class_1531>, FleeableBattleActor {

    /**
     * Null when the three-argument factory is used; nothing in this class reads it except
     * getBossTeamId.
     */
    private final class_2960 bossTeamId; // 绑定到所属BossTeam
    @NotNull
    private final VirtualController virtualController;
    /**
     * The list is kept in input order, so index 0 matches coreEntity; getTeamPokemons hands out
     * copies instead of this list.
     */
    private final List<BattlePokemon> teamPokemons;
    private final float fleeDistance;
    private static final String TEAM_NAME_KEY = "boss.battle.wild_team.name";
    private final class_243 initialPos;
    /**
     * First entity of the input list: its level and position seed the controller, and it is
     * cleaned first when the battle ends.
     */
    private final PokemonEntity coreEntity;
    private static final String VIRTUAL_CONTROLLER_NBT_KEY = "BossBattleVirtualController";
    /**
     * Entity type passed to the VirtualController super constructor.
     */
    private static final class_1299<class_1531> EntityType = class_1299.field_6131;

    /**
     * Same as the four-argument factory, with no boss team ID.
     */
    public static WildTeamBattleActor fromPokemonEntities(@NotNull List<PokemonEntity> teamPokemons,
                                                          @NotNull BattleAI battleAI,
                                                          float fleeDistance) {
        return fromPokemonEntities(teamPokemons, battleAI, fleeDistance, null);
    }

    public static WildTeamBattleActor fromPokemonEntities(@NotNull List<PokemonEntity> teamPokemons,
                                                          @NotNull BattleAI battleAI,
                                                          float fleeDistance,
                                                          @Nullable class_2960 bossTeamId) {
        // An empty list is rejected because the core entity is taken with get(0); the localized
        // message is turned into the exception text with String.valueOf.
        if (teamPokemons.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(
                            LocalizationUtilsKt.lang("boss.battle.error.empty_team")
                    ));
        }
        // 使用第一个宝可梦实体作为核心实体
        PokemonEntity coreEntity = teamPokemons.get(0);
        // 转换为战斗宝可梦列表
        List<BattlePokemon> battlePokemons = teamPokemons.stream()
                .map(entity -> new BattlePokemon(entity.getPokemon(), entity.getPokemon(), ignored -> Unit.INSTANCE))
                .collect(Collectors.toList());
        // The cast requires the core entity's method_37908() to be a class_3218; any other level
        // type throws ClassCastException.
        class_3218 level = (class_3218) coreEntity.method_37908();
        class_243 initialPos = coreEntity.method_19538();
        // 创建虚拟控制器
        VirtualController controller = new VirtualController(level, initialPos);
        // 将虚拟控制器添加到世界
        level.method_8649(controller);
        // 为虚拟控制器分配一个新的battleID，与核心实体的battleID分开
        UUID battleId = controller.method_5667();
        // The controller's UUID serves as the battle ID and, through the constructor, as the actor
        // UUID, so sendUpdate can remove exactly this ID later via getUuid().
        controller.addBattleID(battleId);
        // 为所有宝可梦添加busyLocks锁
        teamPokemons.forEach(entity -> entity.getBusyLocks().add("battle"));
        return new WildTeamBattleActor(controller, battlePokemons, battleAI, fleeDistance, initialPos, coreEntity,
                bossTeamId);
    }

    private WildTeamBattleActor(VirtualController controller, List<BattlePokemon> teamPokemons, BattleAI battleAI,
                                float fleeDistance, class_243 initialPos, PokemonEntity coreEntity, @Nullable class_2960 bossTeamId) {
        // The actor UUID passed to super is the controller's UUID, which ties this actor to the
        // battle ID stored on the controller.
        super(controller.method_5667(), teamPokemons, battleAI);
        this.virtualController = controller;
        this.teamPokemons = teamPokemons;
        this.fleeDistance = fleeDistance;
        this.initialPos = initialPos;
        this.coreEntity = coreEntity;
        this.bossTeamId = bossTeamId;
    }

    @Nullable
    public class_2960 getBossTeamId() {
        return bossTeamId;
    }

    public class_5250 getName() {
        return LocalizationUtilsKt.lang(TEAM_NAME_KEY);
    }

    /**
     * The team's localized name is passed as the first argument and the owner string as the
     * second.
     */
    public class_5250 nameOwned(String owner) {
        // 使用本地化参数
        return LocalizationUtilsKt.battleLang("owned_pokemon", this.getName(), owner);
    }

    public float getFleeDistance() {
        return fleeDistance;
    }

    @Nullable
    public Pair<class_3218, class_243> getWorldAndPosition() {
        // Returns null once the controller fails method_5805() or sits in a level that is not a
        // class_3218; otherwise it reports the controller's current position, which can differ
        // from getInitialPos.
        if (virtualController.method_5805() && virtualController.method_37908() instanceof class_3218 level) {
            class_243 position = virtualController.method_19538();
            return new Pair<>(level, position);
        }
        return null;
    }

    @Override
    public ActorType getType() {
        return ActorType.WILD;
    }

    @Nullable
    public class_243 getInitialPos() {
        return initialPos;
    }

    /**
     * The battle sees the virtual controller as this actor's entity rather than any Pokémon.
     */
    @Override
    @Nullable
    public class_1531 getEntity() {
        return virtualController;
    }

    @Override
    public void sendUpdate(NetworkPacket<?> packet) {
        // The packet is forwarded first, so cleanup runs only after the end packet has gone out
        // through super.
        super.sendUpdate(packet);
        // 检查是否是战斗结束资料包
        if (packet instanceof BattleEndPacket) {
            UUID battleId = getUuid();
            // 清理核心实体的状态
            cleanPokemonState(coreEntity);
            // 清理所有队伍宝可梦
            teamPokemons.forEach(
                    battlePokemon -> {
                        // 跳过核心实体，它已经被清理过了
                        PokemonEntity entity = battlePokemon.getEntity();
                        // Entities are matched by UUID so the core entity is not cleaned twice;
                        // BattlePokemon without an entity are skipped.
                        if (entity != null && !entity.method_5667().equals(coreEntity.method_5667())) {
                            cleanPokemonState(entity);
                        }
                    }
            );
            // 清理虚拟控制器的状态
            if (virtualController.method_5805()) {
                // Only this actor's ID is removed; other IDs in the tag stay.
                virtualController.removeBattleID(battleId);
            }
            // 当虚拟控制器的所有战斗ID都被移除后，立即移除虚拟控制器实体
            if (virtualController.method_5805() && !virtualController.method_31481() && virtualController.getBattleIDs().isEmpty()) {
                // Example: the tag holds only this actor's ID; after the removal above it is
                // empty, so the controller is removed with class_1297.class_5529.field_26999. If
                // another ID remains, the controller stays.
                virtualController.method_5650(class_1297.class_5529.field_26999);
            }
        }
    }

    /**
     * 清理宝可梦的战斗状态
     */
    private void cleanPokemonState(PokemonEntity entity) {
        // Null entities and those failing method_5805() are left untouched.
        if (entity == null || !entity.method_5805()) {
            return;
        }
        // 清理busyLocks
        entity.getBusyLocks().clear();
        // 重置不可战斗标志
        entity.method_5841().method_12778(PokemonEntity.getUNBATTLEABLE(), false);
        // 重置攻击目标
        entity.method_5980(null);
        // 清理AI状态
        if (entity.method_18868() != null) {
            // The brain reset and remakeBrain run only when method_18868() returns a non-null
            // value.
            entity.method_18868().method_49709();
            // 重新初始化AI
            entity.remakeBrain();
        }
        // 清除效果
        entity.getEffects().wipe();
    }

    public List<BattlePokemon> getTeamPokemons() {
        // Returns an unmodifiable copy; List.copyOf throws NullPointerException if the list holds
        // a null element.
        return List.copyOf(this.teamPokemons);
    }

    public List<BattlePokemon> getTeam() {
        return getTeamPokemons();
    }

    /**
     * True only when at least one member has a non-null entity that passes method_5805() and
     * health above zero; members without an entity never count.
     */
    public boolean hasAlivePokemon() {
        return this.teamPokemons.stream()
                .anyMatch(
                        bp -> bp.getEntity() != null && bp.getEntity().method_5805() && bp.getHealth() > 0
                );
    }

    /**
     * 虚拟控制器，借用一个不会用到的盔甲架实体进行虚拟处理
     */
    private static class VirtualController extends class_1531 {
        // 使用TrackedData来同步多个战斗ID，Tag的key对应战斗ID，value为战斗UUID
        private static final class_2940<class_2487> BATTLE_IDS =
                class_2945.method_12791(VirtualController.class, class_2943.field_13318);
        /**
         * Persisted under VIRTUAL_CONTROLLER_NBT_KEY and restored on load; nothing else in the
         * shown code reads it.
         */
        private boolean isVirtualController = true;

        /**
         * Places the controller at the given position, sets a series of boolean flags, then seeds
         * BATTLE_IDS with an empty compound.
         */
        public VirtualController(class_3218 level, class_243 position) {
            super(EntityType, level);
            this.method_5814(position.field_1352, position.field_1351, position.field_1350);
            this.method_5648(true);
            this.method_5684(true);
            this.field_5960 = true;
            this.method_5803(true);
            this.method_5875(true);
            this.method_6907(true);
            this.method_6913(false);
            this.method_5841().method_12778(BATTLE_IDS, new class_2487());
        }

        /**
         * Registering a default for BATTLE_IDS here is what lets the constructor and the getters
         * read and write that tracked value.
         */
        @Override
        protected void method_5693(class_2945.class_9222 builder) {
            super.method_5693(builder);
            builder.method_56912(BATTLE_IDS, new class_2487());
        }

        /**
         * Each key is a UUID string; only entries accepted by method_25928 are collected, and the
         * result is a new set, so changing it leaves the tag alone.
         */
        public Set<UUID> getBattleIDs() {
            Set<UUID> battleIDs = new HashSet<>();
            class_2487 tag = method_5841().method_12789(BATTLE_IDS);
            for (String key : tag.method_10541()) {
                if (tag.method_25928(key)) {
                    battleIDs.add(tag.method_25926(key));
                }
            }

            return battleIDs;
        }

        /**
         * The key is battleId.toString(), so adding the same ID twice keeps one entry; the changed
         * tag is written back with method_12778.
         */
        public void addBattleID(UUID battleId) {
            class_2487 tag = method_5841().method_12789(BATTLE_IDS);
            tag.method_25927(battleId.toString(), battleId);
            method_5841().method_12778(BATTLE_IDS, tag);
        }

        /**
         * Removing an ID that is not present leaves the tag's contents unchanged.
         */
        public void removeBattleID(UUID battleId) {
            class_2487 tag = method_5841().method_12789(BATTLE_IDS);
            tag.method_10551(battleId.toString());
            method_5841().method_12778(BATTLE_IDS, tag);
        }

        /**
         * Always returns false; the two no-op overrides below likewise replace inherited behaviour
         * with nothing.
         */
        public boolean method_5643(class_1282 source, float damage) {
            return false;
        }

        public void method_6078(class_1282 source) {
        }

        public void method_5768() {
        }

        /**
         * The flag is always written; the BattleIDs tag is added only when method_33133() reports
         * false for it.
         */
        @Override
        public void method_5652(class_2487 compound) {
            super.method_5652(compound);
            compound.method_10556(VIRTUAL_CONTROLLER_NBT_KEY, this.isVirtualController);
            // 序列化TrackedData到NBT
            class_2487 battleIdTag = method_5841().method_12789(BATTLE_IDS);
            if (!battleIdTag.method_33133()) {
                compound.method_10566("BattleIDs", battleIdTag);
            }
        }

        /**
         * Each value is restored only when its key is present, so older saved data keeps the
         * defaults set in the constructor.
         */
        @Override
        public void method_5749(class_2487 compound) {
            super.method_5749(compound);
            if (compound.method_10545(VIRTUAL_CONTROLLER_NBT_KEY)) {
                this.isVirtualController = compound.method_10577(VIRTUAL_CONTROLLER_NBT_KEY);
            }
            // 从NBT反序列化TrackedData
            if (compound.method_10573("BattleIDs", 10)) { // 10 是CompoundTag的nbt类型ID
                class_2487 battleIdTag = compound.method_10562("BattleIDs");
                method_5841().method_12778(BATTLE_IDS, battleIdTag);
            }
        }

        /**
         * Every interaction gets class_1269.field_5811, whatever the player or hand.
         */
        public class_1269 method_5664(class_1657 player, class_243 vec, class_1268 hand) {
            return class_1269.field_5811;
        }

        /**
         * Always false for this controller.
         */
        public boolean method_5863() {
            return false;
        }
    }
}
