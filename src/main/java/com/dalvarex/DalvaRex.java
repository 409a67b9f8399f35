/*
 * Fabric entry point that wires the boss mod into the game once at load time. It registers a
 * server-to-client payload type, maps five custom Showdown shield messages to instruction objects,
 * and forces several reward and faint-handling singletons into existence. It then attaches the AI,
 * spawn, cleanup, Poké Ball hit, battle pre-check, music, level-limit and send-out listeners, adds
 * four commands, and hooks the boss and team definition registries into resource reloading. JSON
 * configuration needs a running server, so it is deferred to a server-starting callback, while the
 * base config is initialized here directly.
 */
package com.dalvarex;

import com.dalvarex.battle.instruction.BossShieldBreakInstruction;
import com.dalvarex.battle.instruction.BossShieldHalveInstruction;
import com.dalvarex.battle.instruction.BossShieldImmuneInstruction;
import com.dalvarex.battle.instruction.BossShieldRecoverInstruction;
import com.dalvarex.battle.instruction.BossShieldWeakenInstruction;
import com.dalvarex.battle.team.PokemonBossSendOutTriggerListener;
import com.dalvarex.network.payload.BossSyncAsymmetricPayload;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.dalvarex.reward.PokemonBossRewardSystem;
import com.dalvarex.reward.PokemonBossTeamRewardSystem;
import com.dalvarex.server.command.CheckPokemonBossCommand;
import com.dalvarex.server.command.PokemonBossSpawnPointCommand;
import com.dalvarex.server.command.SpawnPokemonBossCommand;
import com.dalvarex.server.command.SpawnPokemonBossTeamCommand;
import com.dalvarex.server.listener.PlayerLevelLimitListener;
import com.dalvarex.server.listener.PokemonBossAIListener;
import com.dalvarex.server.listener.PokemonBossBattleFaintedListener;
import com.dalvarex.server.listener.PokemonBossBattleMusicListener;
import com.dalvarex.server.listener.PokemonBossBattlePreCheckListener;
import com.dalvarex.server.listener.PokemonBossCleanupListener;
import com.dalvarex.server.listener.PokemonBossPokeballHitListener;
import com.dalvarex.server.listener.PokemonBossTeamBattleFaintedListener;
import com.dalvarex.spawn.BossSpawnRuntimeRegistrar;
import com.dalvarex.spawn.PokemonBossSpawnSystem;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_3264;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DalvaRex Mod 主初始化类
 * 基于 Fabric 和 Cobblemon 的精灵野外Boss生成扩展模组
 */
public class DalvaRex implements ModInitializer {
    
    // 模组ID常量
    public static final String MODID = "dalvarex";
    
    // 日志记录器
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Called by the Fabric loader during mod initialization, before any world or server exists, so
     * everything here only registers hooks and never touches game state.
     */
    @Override
    public void onInitialize() {
        // Fabric needs a payload type registered with its codec before the server can send it,
        // which is why this comes first.
        PayloadTypeRegistry.playS2C().register(
            BossSyncAsymmetricPayload.ID,
            BossSyncAsymmetricPayload.CODEC
        );

        // Registered before any battle can start, so that incoming shield messages from the battle
        // engine are turned into instructions rather than being left unhandled.
        registerBossShieldInstructionParsers();

        // 初始化奖励系统
        PokemonBossRewardSystem.getInstance();
        // The returned instances are discarded; these calls exist only to create each singleton
        // now instead of on first use.
        PokemonBossTeamRewardSystem.getInstance();
        PokemonBossTeamBattleFaintedListener.getInstance();
        PokemonBossBattleFaintedListener.getInstance();
        
        // 注册 Boss AI 监听器
        PokemonBossAIListener aiListener = new PokemonBossAIListener();
        // The listener object is not kept in a field; only whatever register() attaches holds a
        // reference to it.
        aiListener.register();
        
        // 初始化配置系统
        BossConfig.initialize();
        
        // 注册 Boss 生成系统
        PokemonBossSpawnSystem.register();
        // Registered right after the spawn system, together forming the boss spawning setup.
        BossSpawnRuntimeRegistrar.register();
        
        // 注册 Boss 清理监听器
        PokemonBossCleanupListener.register();
        
        // 注册 Boss 投球命中监听器
        PokemonBossPokeballHitListener pokeballHitListener = new PokemonBossPokeballHitListener();
        // Each listener below follows the same pattern: a fresh instance is made and registered
        // once, with no reference kept here.
        pokeballHitListener.register();
        PokemonBossBattlePreCheckListener battlePreCheckListener = new PokemonBossBattlePreCheckListener();
        battlePreCheckListener.register();
        PokemonBossBattleMusicListener battleMusicListener = new PokemonBossBattleMusicListener();
        battleMusicListener.register();
        PlayerLevelLimitListener playerLevelLimitListener = new PlayerLevelLimitListener();
        playerLevelLimitListener.register();
        PokemonBossSendOutTriggerListener sendOutTriggerListener = new PokemonBossSendOutTriggerListener();
        sendOutTriggerListener.register();
        
        // 注册命令
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // This callback runs each time Fabric builds the command dispatcher, so all four
            // command trees are added again on every rebuild.
            SpawnPokemonBossCommand.register(dispatcher);
            CheckPokemonBossCommand.register(dispatcher);
            PokemonBossSpawnPointCommand.register(dispatcher);
            SpawnPokemonBossTeamCommand.register(dispatcher);
        });
        
        // 注册资源重载监听器
        ResourceManagerHelper.get(class_3264.field_14190)
            .registerReloadListener(BossDefinitionRegistry.getInstance());
        // Each definition registry is its own reload listener, so boss and team definitions are
        // reloaded whenever resources of this type are reloaded.
        ResourceManagerHelper.get(class_3264.field_14190)
            .registerReloadListener(BossTeamDefinitionRegistry.getInstance());
        
        // 服务器启动时初始化JSON配置
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Done here rather than in onInitialize because this step needs the server instance,
            // which only exists once the server is starting.
            BossConfig.initializeJsonConfig(server);
        });
        
        // Logged last, after every registration above has returned without throwing.
        printModInfo();
    }

    /**
     * Each parser ignores the battle, instruction set and surrounding messages, and builds its
     * instruction from the single matching message line only.
     */
    private void registerBossShieldInstructionParsers() {
        ShowdownInterpreter.registerUpdateInstructionParser(
            "-bossshieldweaken",
            (battle, instructionSet, message, messages) -> new BossShieldWeakenInstruction(message)
        );
        ShowdownInterpreter.registerUpdateInstructionParser(
            "-bossshieldrecover",
            (battle, instructionSet, message, messages) -> new BossShieldRecoverInstruction(message)
        );
        ShowdownInterpreter.registerUpdateInstructionParser(
            "-bossshieldimmune",
            (battle, instructionSet, message, messages) -> new BossShieldImmuneInstruction(message)
        );
        ShowdownInterpreter.registerUpdateInstructionParser(
            "-bossshieldhalve",
            (battle, instructionSet, message, messages) -> new BossShieldHalveInstruction(message)
        );
        ShowdownInterpreter.registerUpdateInstructionParser(
            "-bossshieldbreak",
            (battle, instructionSet, message, messages) -> new BossShieldBreakInstruction(message)
        );
    }

    /**
     * 输出模组信息
     */
    private void printModInfo() {
        // Purely informational log output with no effect on behaviour.
        LOGGER.info("========================================");
        LOGGER.info("DalvaRex Mod Loaded Successfully!");
        LOGGER.info("Author: ExampleAuthor");
        LOGGER.info("Download Links:");
        LOGGER.info("  - Modrinth: https://modrinth.example/mod/dalvarex");
        LOGGER.info("  - CurseForge: https://curseforge.example/minecraft/mc-mods/dalvarex");
        LOGGER.info("Sponsor Links:");
        LOGGER.info("  - Afdian: https://afdian.example/a/example-author"); 
        LOGGER.info("  - Ko-fi: https://kofi.example/example-author");
        LOGGER.info("========================================");
    }
}
