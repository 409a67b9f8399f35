// Stand-in for Minecraft's ServerWorld: a world on the server side, with its placed structures and scoreboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3218 extends class_1937 {
    private final List<class_3449> structureStarts = new ArrayList<>();
    private final class_5138 structureAccessor = new class_5138(structureStarts);
    private final class_269 scoreboard = new class_269();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();

    public class_3218() {
        super();
    }

    public class_3218(class_5321<class_1937> registryKey, int bottomY, int topY, class_5455 registryManager, long seed) {
        super(registryKey, bottomY, topY, registryManager, seed);
    }

    public class_5138 method_27056() {
        return structureAccessor;
    }

    public class_269 method_14170() {
        return scoreboard;
    }

    public void addStructureStart(class_3449 start) {
        structureStarts.add(start);
    }

    /** Adds the entity to this world; false if an entity with its uuid is already here. */
    public boolean method_8649(class_1297 entity) {
        if (entities.containsKey(entity.method_5667())) {
            return false;
        }
        entity.setWorld(this);
        entities.put(entity.method_5667(), entity);
        return true;
    }

    public class_1297 method_14190(UUID uuid) {
        return entities.get(uuid);
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities.values());
    }

    private class_26 persistentStateManager = new class_26();
    private net.minecraft.server.MinecraftServer server;

    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** Gives the world the saved states of an earlier run, as when the world is loaded again. */
    public void setPersistentStateManager(class_26 persistentStateManager) {
        this.persistentStateManager = persistentStateManager;
    }

    public net.minecraft.server.MinecraftServer method_8503() {
        return server;
    }

    public void setServer(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    /** Every chunk inside the height limits counts as loaded. */
    public boolean method_8477(class_2338 pos) {
        return pos.method_10264() >= method_31607() && pos.method_10264() < method_31600();
    }

    public class_2818 method_8500(class_2338 pos) {
        // A new chunk object on each call, holding only its coordinates.
        return new class_2818(this, pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** The entities of that class whose position lies in the box and that pass the filter. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, java.util.function.Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            // Tests the entity's position; the game tests whether the entity's bounding box
            // intersects the box.
            if (type.isInstance(entity) && box.contains(entity.method_19538()) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The entities of that class whose position lies in the box, with this world's players and spectators left out. */
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        List<T> found = method_8390(type, box, entity -> !(entity instanceof class_1657 player && player.method_7325()));
        // Players are held by the server's player manager rather than in the entity map.
        if (server != null) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player.method_37908() == this && type.isInstance(player) && box.contains(player.method_19538())
                        && !player.method_7325() && !found.contains(player)) {
                    found.add(type.cast(player));
                }
            }
        }
        return found;
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5667(), entity);
    }
}
