/*
 * Handles /spawnpokemonbossteam <player> <bossTeamId>, which starts a boss team battle against the
 * chosen player. Team ids are suggested from the registry's path-only ids and given a namespace if
 * they lack one. They are then resolved through BossTeamDefinitionRegistry and handed to
 * PokemonBossTeamBattleListener. Each outcome is reported to the source through one of the
 * translation keys below.
 */
package com.dalvarex.server.command;

import com.dalvarex.battle.team.PokemonBossTeamBattleListener;
import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class SpawnPokemonBossTeamCommand {
    private static final String COMMAND_NAME = "spawnpokemonbossteam";
    
    private static final String TRANS_KEY_TARGET_PLAYER_NOT_FOUND = "command.boss.teambattle.target_player_not_found";
    private static final String TRANS_KEY_BOSS_TEAM_NOT_FOUND = "command.boss.teambattle.boss_team_not_found";
    private static final String TRANS_KEY_SPAWN_SUCCESS = "command.boss.teambattle.spawn_success";
    private static final String TRANS_KEY_SPAWN_FAILED = "command.boss.teambattle.spawn_failed";

    /**
     * Suggests ids without their namespace; spawnBossTeamForPlayer adds the namespace back before
     * the lookup.
     */
    private static final SuggestionProvider<class_2168> BOSS_TEAM_ID_SUGGESTIONS = (context, builder) -> {
        Collection<String> allBossTeamIds = BossTeamDefinitionRegistry.getAllBossTeamIdsPathOnly();
        return class_2172.method_9265(allBossTeamIds, builder);
    };

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247(COMMAND_NAME)
                .requires(source -> source.method_9259(4))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("bossTeamId", StringArgumentType.string())
                                .suggests(BOSS_TEAM_ID_SUGGESTIONS)
                                .executes(SpawnPokemonBossTeamCommand::spawnBossTeamForPlayer)
                        )
                )
        );
    }

    /**
     * Returns 1 only when the battle starts without throwing. If the player argument cannot be
     * resolved, method_9315 throws CommandSyntaxException, which this method declares rather than
     * handles.
     */
    private static int spawnBossTeamForPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();

        class_3222 targetPlayer = class_2186.method_9315(context, "player");
        // The target is also rejected when method_5805 is false or method_31481 is true, so no
        // battle starts for such a player.
        if (targetPlayer == null || !targetPlayer.method_5805() || targetPlayer.method_31481()) {
            source.method_9213(class_2561.method_43471(TRANS_KEY_TARGET_PLAYER_NOT_FOUND));
            return 0;
        }

        String bossTeamIdStr = StringArgumentType.getString(context, "bossTeamId");
        // Ids without a namespace are looked up under "dalvarex", so "foo" and "dalvarex:foo"
        // resolve to the same team.
        String fullTeamIdStr = bossTeamIdStr.contains(":") ? bossTeamIdStr : "dalvarex:" + bossTeamIdStr;
        
        PokemonBossTeamDefinition bossTeam = BossTeamDefinitionRegistry.getBossTeamDefinitionByConfigId(fullTeamIdStr);
        if (bossTeam == null) {
            source.method_9213(class_2561.method_43471(TRANS_KEY_BOSS_TEAM_NOT_FOUND));
            return 0;
        }

        // Any exception from starting the battle is caught and reported with the generic failure
        // key. Its stack trace is printed to standard error, and the command returns 0.
        try {
            PokemonBossTeamBattleListener.getInstance().triggerPokemonBossTeamBattle(targetPlayer, bossTeam);
            source.method_9226(() -> class_2561.method_43471(TRANS_KEY_SPAWN_SUCCESS), false);
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43471(TRANS_KEY_SPAWN_FAILED));
            e.printStackTrace();
            return 0;
        }
    }
}
