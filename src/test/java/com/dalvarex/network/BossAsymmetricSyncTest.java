/*
 * Checks that a boss's slot layout sent to players reaches the client registry only once the
 * client runs its queued tasks. It also checks that the payload decoder clamps slots and reads at
 * most four.
 */
package com.dalvarex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalvarex.network.payload.BossSyncAsymmetricPayload;
import com.dalvarex.showdown.patch.runtime.BossAsymmetricRuntimeRegistry;
import com.dalvarex.testing.InGame;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.GameLauncher;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class BossAsymmetricSyncTest {
    @Test
    void bossLayoutSentToPlayersIsRegisteredOnTheClientThread() {
        // Starts the mod's main and client entrypoints before anything is sent.
        GameLauncher.initializeMod(getClass().getClassLoader(), "main", "client");
        class_3222 player = new class_3222(null, null, "Ash");
        class_310 client = class_310.method_1551();
        client.field_1724 = new class_746(player.method_5667());
        UUID boss = UUID.randomUUID();

        // The null player is passed over. Of the slots 0, 9, null, 3, 4, 5, the null is dropped, 0
        // becomes 1, 9 becomes 6, and only the first four remain.
        BossAsymmetricSync.sendToPlayers(Arrays.asList(null, player), boss, Arrays.asList(0, 9, null, 3, 4, 5));
        // Nothing is registered until the client thread runs its queued work.
        assertNull(BossAsymmetricRuntimeRegistry.get(boss));
        client.runTasks();

        assertEquals(List.of(1, 6, 3, 4), BossAsymmetricRuntimeRegistry.get(boss).sideSlots());
    }

    @Test
    void slotsReadFromTheWireAreClampedAndAtMostFour() {
        class_9129 buf = new class_9129();
        UUID boss = UUID.randomUUID();
        buf.method_10797(boss);
        // The count says 9, but the decoder stops after four slots: 0, 8, 2, 3 become 1, 6, 2, 3,
        // and 5 is never read.
        buf.method_10804(9);
        for (int slot : new int[] {0, 8, 2, 3, 5}) {
            buf.method_10804(slot);
        }

        BossSyncAsymmetricPayload payload = BossSyncAsymmetricPayload.CODEC.decode(buf);

        assertEquals(boss, payload.pokemonId());
        assertEquals(List.of(1, 6, 2, 3), payload.sideSlots());
    }
}
