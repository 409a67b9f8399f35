// Stand-in for Fabric API's ResourceManagerHelper: keeps the reload listeners of one resource type, for the host to run.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** A listener whose id is already registered is not added again. */
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        class_2960 id = listener.getFabricId();
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(id)) {
                // Unlike Fabric API, which logs a warning, a repeated id is dropped silently here.
                return;
            }
        }
        listeners.add(listener);
    }

    public synchronized List<IdentifiableResourceReloadListener> getListeners() {
        return Collections.unmodifiableList(new ArrayList<>(listeners));
    }

    /** Runs every listener, in registration order, over the manager (as the game does on start and reload). */
    public void reloadAll(class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : getListeners()) {
            listener.reload(manager);
        }
    }
}
