/*
 * Sends the boss asymmetric side-slot payload from the server to one or more players. A null
 * player, null ID, or null or empty slot list sends nothing.
 */
package com.dalvarex.network;

import com.dalvarex.network.payload.BossSyncAsymmetricPayload;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class BossAsymmetricSync {
    private BossAsymmetricSync() {}

    public static void sendToPlayer(class_3222 player, UUID pokemonId, List<Integer> sideSlots) {
        if (player == null || pokemonId == null || sideSlots == null || sideSlots.isEmpty()) {
            return;
        }
        ServerPlayNetworking.send(player, new BossSyncAsymmetricPayload(pokemonId, sideSlots));
    }

    /**
     * Each player goes through sendToPlayer, so a null entry in the collection is skipped and the
     * loop goes on.
     */
    public static void sendToPlayers(Collection<class_3222> players, UUID pokemonId, List<Integer> sideSlots) {
        if (players == null || players.isEmpty()) {
            return;
        }
        for (class_3222 player : players) {
            sendToPlayer(player, pokemonId, sideSlots);
        }
    }
}
