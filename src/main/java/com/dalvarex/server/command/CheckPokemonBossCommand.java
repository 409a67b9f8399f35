/*
 * Handles /checkpokemonboss. It tells the calling player roughly how many minutes remain until the
 * next boss spawn check, then lists the bosses that PokemonBossSpawnSystem reports as available to
 * them, each with its spawn weight. The countdown is read from the spawn system's global tick
 * counter and its current randomized interval.
 */
package com.dalvarex.server.command;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.spawn.PokemonBossSpawnSystem;
import com.dalvarex.util.spawn.RandomTimeUtils;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class CheckPokemonBossCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("checkpokemonboss")
                .requires(source -> source.method_9259(0))
                .executes(CheckPokemonBossCommand::checkAvailablePokemonBosses)
        );
    }

    /**
     * Only a player can run it; any other source gets the error and 0. The countdown line always
     * comes first, followed by either the no-boss line or a title with one line per boss.
     */
    private static int checkAvailablePokemonBosses(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player = source.method_44023();

        if (player == null) {
            source.method_9213(class_2561.method_43471("command.boss.checkpokemonboss.only_player"));
            return 0;
        }

        int remainingMinutes = calculateNextSpawnRemainingMinutes();

        source.method_9226(() -> class_2561.method_43469(
                "command.boss.checkpokemonboss.next_spawn",
                remainingMinutes
        ), false);

        List<PokemonBossDefinition> availableBosses = PokemonBossSpawnSystem.getAvailableBossesForPlayer(player);

        if (availableBosses.isEmpty()) {
            source.method_9226(() -> class_2561.method_43471("command.boss.checkpokemonboss.no_boss"), false);
        } else {
            source.method_9226(() -> class_2561.method_43471("command.boss.checkpokemonboss.title"), false);

            for (PokemonBossDefinition boss : availableBosses) {
                String bossName = resolveBossDisplayName(boss);
                int spawnWeight = resolveSpawnWeight(boss);

                class_2561 bossLine = class_2561.method_43469(
                        "command.boss.checkpokemonboss.boss_line",
                        bossName,
                        spawnWeight
                );

                source.method_9226(() -> bossLine, false);
            }
        }

        return 1;
    }

    /**
     * Falls back from display name to species id to unique id, and to "unknown" when all of them
     * are missing or blank.
     */
    private static String resolveBossDisplayName(PokemonBossDefinition boss) {
        if (boss == null) return "unknown";
        if (boss.displayName() != null && !boss.displayName().isBlank()) return boss.displayName();
        if (boss.speciesId() != null) return boss.speciesId().toString();
        if (boss.uniqueId() != null && !boss.uniqueId().isBlank()) return boss.uniqueId();
        return "unknown";
    }

    /**
     * A boss with no spawn rule is shown with weight 0.
     */
    private static int resolveSpawnWeight(PokemonBossDefinition boss) {
        if (boss == null || boss.spawnRule() == null) return 0;
        return boss.spawnRule().spawnWeight();
    }

    /**
     * When the interval has already run out, a fresh randomized interval is drawn and used only
     * for this estimate; it stays in the local variable. Ticks become whole seconds by dividing by
     * 20, and minutes round up: 2500 ticks give 125 s, and (125 + 59) / 60 = 3. The result is
     * never below 1, so 0-19 ticks still show 1 minute.
     */
    private static int calculateNextSpawnRemainingMinutes() {
        int globalTickCounter = PokemonBossSpawnSystem.getGlobalTickCounter();
        int currentRandomizedInterval = PokemonBossSpawnSystem.getCurrentRandomizedInterval();

        int remainingTicks = currentRandomizedInterval - globalTickCounter;
        if (remainingTicks <= 0) {
            int baseInterval = BossConfig.getCheckIntervalTicks();
            currentRandomizedInterval = RandomTimeUtils.calculateRandomizedInterval(baseInterval);
            remainingTicks = currentRandomizedInterval;
        }

        int totalSeconds = remainingTicks / 20;
        int minutes = (totalSeconds + 59) / 60;

        return Math.max(minutes, 1);
    }
}
