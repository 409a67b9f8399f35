// Stand-in for Fabric API's ServerPlayNetworking: sends a payload through its registered codec to the client in this process.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(class_3222 player, class_8710 payload) {
        @SuppressWarnings("unchecked")
        class_8710.class_9154<class_8710> id = (class_8710.class_9154<class_8710>) payload.method_56479();
        class_9139<? super class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id.id() + " is not registered for playS2C");
        }
        // The payload crosses the "wire" as bytes: written with its codec, then read back on the client side.
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        ClientPlayNetworking.receive(player.method_5667(), id, codec.decode(buf));
    }
}
