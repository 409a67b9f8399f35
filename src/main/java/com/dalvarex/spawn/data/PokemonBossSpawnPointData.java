/*
 * Stores fixed spawn points by id, loading them from the saved Points list through the NBT
 * constructor and writing them back through method_75. get(server) fetches the store via FACTORY,
 * whose two constructor references cover a fresh store and a saved one. Each id-based helper looks
 * up the current point, builds a changed copy with one of its with-methods, and hands it to
 * update. Unknown ids are therefore ignored, and every real change marks the store dirty. Map
 * order is insertion order, and both getAll and the save follow it.
 */
package com.dalvarex.spawn.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * The server's saved fixed spawn points, keyed by id. Kept in the overworld's data storage so
 * every dimension shares one set; each change replaces the stored point and marks the state dirty.
 */
public class PokemonBossSpawnPointData extends class_18 {

    /**
     * The file name under the world data storage; changing it orphans previously saved points.
     */
    private static final String DATA_NAME = "boss_fixed_spawn_points";
    /**
     * Key of the list holding one compound per point; the reading constructor and method_75 must
     * agree on it.
     */
    private static final String TAG_POINTS = "Points";

    private static final class_18.class_8645<PokemonBossSpawnPointData> FACTORY =
            new class_18.class_8645<>(PokemonBossSpawnPointData::new, PokemonBossSpawnPointData::new, null);

    /**
     * A LinkedHashMap keeps first-insertion order, and replacing a point under an existing id
     * keeps its place.
     */
    private final Map<String, PokemonBossSpawnPoint> points = new LinkedHashMap<>();

    public PokemonBossSpawnPointData() {
    }

    public PokemonBossSpawnPointData(class_2487 nbt, class_7225.class_7874 registries) {
        // Type 10 selects compound tags; a missing list reads as no points.
        class_2499 listTag = nbt.method_10554(TAG_POINTS, 10);
        // Entries that are not compounds are skipped; a repeated id keeps the later point in the
        // earlier position.
        for (class_2520 tag : listTag) {
            if (tag instanceof class_2487 pointTag) {
                PokemonBossSpawnPoint point = readPoint(pointTag);
                points.put(point.id(), point);
            }
        }
    }

    public static PokemonBossSpawnPointData get(MinecraftServer server) {
        class_26 storage = server.method_30002().method_17983();
        // Every caller gets the store kept under DATA_NAME in the overworld, whatever dimension it
        // works in.
        return storage.method_17924(FACTORY, DATA_NAME);
    }

    public Collection<PokemonBossSpawnPoint> getAll() {
        // Returns a live view of the map: later changes show through it, and adding or removing
        // points while iterating it can throw ConcurrentModificationException.
        return points.values();
    }

    public PokemonBossSpawnPoint get(String id) {
        // Null when no point has this id.
        return points.get(id);
    }

    public boolean contains(String id) {
        return points.containsKey(id);
    }

    public void add(PokemonBossSpawnPoint point) {
        // Unlike update, this inserts or overwrites whatever is stored under the id.
        points.put(point.id(), point);
        method_80();
    }

    /**
     * Replaces the stored point with the same id; a point that is not stored is not added.
     */
    public void update(PokemonBossSpawnPoint point) {
        if (points.containsKey(point.id())) {
            points.put(point.id(), point);
            method_80();
        }
    }

    public void remove(String id) {
        // Marks dirty only when something was actually removed.
        if (points.remove(id) != null) {
            method_80();
        }
    }

    public void setActiveBoss(String id, UUID bossUuid, String bossUniqueId) {
        PokemonBossSpawnPoint point = points.get(id);
        if (point != null) {
            // Goes through update, so the change is stored and marked dirty; an unknown id changes
            // nothing.
            update(point.withActiveBoss(bossUuid, bossUniqueId));
        }
    }

    public void clearActiveBoss(String id) {
        // Nulls for both fields make hasActiveBoss false.
        setActiveBoss(id, null, null);
    }

    public void setNextRespawnTick(String id, long tick) {
        PokemonBossSpawnPoint point = points.get(id);
        if (point != null) {
            update(point.withNextRespawnTick(tick));
        }
    }

    /**
     * Clears the active boss and schedules the next spawn `respawnSeconds` (20 ticks each) after
     * the given game time.
     */
    public void markBossDefeated(String id, long gameTime) {
        PokemonBossSpawnPoint point = points.get(id);
        if (point != null) {
            // Example: respawnSeconds 60 at game time 1000 schedules tick 1000 + 60 * 20 = 2200;
            // the 20L keeps the product a long.
            update(point.withActiveBoss(null, null)
                    .withNextRespawnTick(gameTime + point.respawnSeconds() * 20L));
        }
    }

    public void setHologramEntityUuids(String id, List<UUID> uuids) {
        PokemonBossSpawnPoint point = points.get(id);
        if (point != null) {
            update(point.withHologramEntityUuids(uuids));
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // One compound per point, in map order.
        class_2499 listTag = new class_2499();
        for (PokemonBossSpawnPoint point : points.values()) {
            listTag.add(writePoint(point));
        }
        nbt.method_10566(TAG_POINTS, listTag);
        return nbt;
    }

    private static class_2487 writePoint(PokemonBossSpawnPoint point) {
        class_2487 tag = new class_2487();
        tag.method_10582("Id", point.id());
        // Stores the dimension as its identifier string, which readPoint turns back into a key.
        tag.method_10582("Dimension", point.dimension().method_29177().toString());
        tag.method_10569("X", point.pos().method_10263());
        tag.method_10569("Y", point.pos().method_10264());
        tag.method_10569("Z", point.pos().method_10260());
        tag.method_10569("BossLevel", point.bossLevel());
        tag.method_10569("RespawnSeconds", point.respawnSeconds());
        tag.method_10544("NextRespawnTick", point.nextRespawnTick());

        class_2499 pool = new class_2499();
        for (PokemonBossSpawnEntry entry : point.bossPool()) {
            class_2487 entryTag = new class_2487();
            entryTag.method_10582("BossUniqueId", entry.bossUniqueId());
            entryTag.method_10569("Weight", entry.weight());
            pool.add(entryTag);
        }
        tag.method_10566("BossPool", pool);

        // Optional fields are left out when null; readPoint checks for each key and gives null
        // when it is absent.
        if (point.activeBossUuid() != null) {
            tag.method_25927("ActiveBossUuid", point.activeBossUuid());
        }
        if (point.activeBossUniqueId() != null) {
            tag.method_10582("ActiveBossUniqueId", point.activeBossUniqueId());
        }

        tag.method_10566("HologramLines", writeStrings(point.hologramLines()));
        // UUIDs are saved as strings and parsed back with UUID.fromString, which throws
        // IllegalArgumentException on a malformed one; the exception propagates out of the reading
        // constructor.
        tag.method_10566("HologramEntityUuids", writeStrings(point.hologramEntityUuids().stream().map(UUID::toString).toList()));

        tag.method_10556("AnnouncementEnabled", point.announcementEnabled());
        tag.method_10582("AnnouncementTemplate", point.announcementTemplate());
        tag.method_10582("AnnouncementColor", point.announcementColor());
        return tag;
    }

    private static PokemonBossSpawnPoint readPoint(class_2487 tag) {
        List<PokemonBossSpawnEntry> pool = new ArrayList<>();
        // As with Points, a missing BossPool gives an empty pool.
        for (class_2520 entryTag : tag.method_10554("BossPool", 10)) {
            if (entryTag instanceof class_2487 entry) {
                pool.add(new PokemonBossSpawnEntry(entry.method_10558("BossUniqueId"), entry.method_10550("Weight")));
            }
        }

        // Rebuilds the dimension key from the identifier string that writePoint stored.
        class_5321<class_1937> dimension = class_5321.method_29179(class_7924.field_41223,
                class_2960.method_60654(tag.method_10558("Dimension")));
        return new PokemonBossSpawnPoint(
                tag.method_10558("Id"),
                dimension,
                new class_2338(tag.method_10550("X"), tag.method_10550("Y"), tag.method_10550("Z")),
                pool,
                tag.method_10550("BossLevel"),
                tag.method_10550("RespawnSeconds"),
                tag.method_10537("NextRespawnTick"),
                tag.method_25928("ActiveBossUuid") ? tag.method_25926("ActiveBossUuid") : null,
                tag.method_10545("ActiveBossUniqueId") ? tag.method_10558("ActiveBossUniqueId") : null,
                readStrings(tag, "HologramLines"),
                readStrings(tag, "HologramEntityUuids").stream().map(UUID::fromString).toList(),
                tag.method_10577("AnnouncementEnabled"),
                tag.method_10558("AnnouncementTemplate"),
                tag.method_10558("AnnouncementColor")
        );
    }

    private static class_2499 writeStrings(List<String> values) {
        class_2499 listTag = new class_2499();
        for (String value : values) {
            // Each value becomes a string tag, the element type 8 that readStrings reads back.
            listTag.add(class_2519.method_23256(value));
        }
        return listTag;
    }

    private static List<String> readStrings(class_2487 tag, String key) {
        List<String> values = new ArrayList<>();
        // Type 8 selects string tags.
        for (class_2520 element : tag.method_10554(key, 8)) {
            // Adds each element's string value, in saved order.
            values.add(element.method_10714());
        }
        return values;
    }
}
