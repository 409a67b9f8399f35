/*
 * Applies a received asymmetric-slot payload by registering its Pokémon ID and side slots in
 * BossAsymmetricRuntimeRegistry.
 */
package com.dalvarex.network;

import com.dalvarex.network.payload.BossSyncAsymmetricPayload;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class BossClientPayloadHandler {
    private BossClientPayloadHandler() {}

    public static void handleSyncAsymmetric(BossSyncAsymmetricPayload payload, ClientPlayNetworking.Context context) {
        // execute moves the registration from the network thread onto the client thread.
        context.client().execute(() -> BossAsymmetricRuntimeRegistry.register(payload.pokemonId(), payload.sideSlots()));
    }
}
