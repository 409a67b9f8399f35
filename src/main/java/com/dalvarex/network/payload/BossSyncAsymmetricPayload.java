/*
 * Network payload carrying a Pokémon ID and up to four side slots, each kept within 1 to 6. Every
 * instance, whether built directly or decoded, passes through the compact constructor. The slot
 * list is therefore non-null, free of nulls, immutable and at most four long. Encoding writes the
 * ID, then the count, then each slot, and decoding reads them back in that order.
 */
package com.dalvarex.network.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BossSyncAsymmetricPayload(
        UUID pokemonId,
        List<Integer> sideSlots
) implements class_8710 {
    private static final int MAX_SIDE_SLOTS = 4;

    public static final class_8710.class_9154<BossSyncAsymmetricPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("dalvarex", "sync_asymmetric"));

    public static final class_9139<class_9129, BossSyncAsymmetricPayload> CODEC =
            class_9139.method_56438(BossSyncAsymmetricPayload::write, BossSyncAsymmetricPayload::new);

    public BossSyncAsymmetricPayload {
        sideSlots = normalize(sideSlots);
    }

    private BossSyncAsymmetricPayload(class_9129 buf) {
        this(buf.method_10790(), readSideSlots(buf));
    }

    private void write(class_9129 buf) {
        buf.method_10797(this.pokemonId);
        buf.method_10804(this.sideSlots.size());
        for (Integer slot : this.sideSlots) {
            // Null maps to 1 and other values are clamped to 1 to 6, matching the bounds the
            // reader applies.
            int clamped = slot == null ? 1 : Math.max(1, Math.min(6, slot));
            buf.method_10804(clamped);
        }
    }

    private static List<Integer> readSideSlots(class_9129 buf) {
        // A negative or oversized count from the wire is held to 0 to 4 before allocation, and
        // each slot read is clamped to 1 to 6.
        int size = Math.max(0, Math.min(MAX_SIDE_SLOTS, buf.method_10816()));
        List<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(Math.max(1, Math.min(6, buf.method_10816())));
        }
        return List.copyOf(result);
    }

    /**
     * Example: [0, null, 9, 3, 5, 2] becomes [1, 6, 3, 5]: 0 rises to 1, null is dropped, 9 falls
     * to 6, and the loop stops once four slots are kept.
     */
    private static List<Integer> normalize(List<Integer> sideSlots) {
        if (sideSlots == null || sideSlots.isEmpty()) {
            return List.of();
        }
        List<Integer> result = new ArrayList<>();
        for (Integer slot : sideSlots) {
            if (slot == null) {
                continue;
            }
            result.add(Math.max(1, Math.min(6, slot)));
            if (result.size() >= MAX_SIDE_SLOTS) {
                break;
            }
        }
        return List.copyOf(result);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
