// Stand-in for Cobblemon's ShowdownService: the link to the Showdown simulator; no simulator runs here, so it keeps the messages each battle sends.
package com.cobblemon.mod.common.battles.runner;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ShowdownService {
    public static final ShowdownService INSTANCE = new ShowdownService();

    private final Map<UUID, List<String>> sentMessages = new ConcurrentHashMap<>();

    private ShowdownService() {
    }

    public void startBattle(PokemonBattle battle, String[] messages) {
        send(battle.getBattleId(), messages);
    }

    public void send(UUID battleId, String[] messages) {
        sentMessages.computeIfAbsent(battleId, id -> new ArrayList<>()).addAll(List.of(messages));
    }

    /** What the battle has sent to the simulator, in order. */
    public List<String> getSentMessages(UUID battleId) {
        return List.copyOf(sentMessages.getOrDefault(battleId, List.of()));
    }
}
