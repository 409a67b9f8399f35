/*
 * Client entry point that registers one global receiver, routing each received
 * BossSyncAsymmetricPayload to BossClientPayloadHandler.handleSyncAsymmetric.
 */
package com.dalvarex.client;

import com.dalvarex.network.BossClientPayloadHandler;
import com.dalvarex.network.payload.BossSyncAsymmetricPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * 客户端入口
 */
public class DalvaRexClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                BossSyncAsymmetricPayload.ID,
                BossClientPayloadHandler::handleSyncAsymmetric);
    }
}
