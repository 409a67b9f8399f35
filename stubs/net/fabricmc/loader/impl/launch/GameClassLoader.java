// Stand-in for Fabric Loader's game class loader: loads the game's classes (Minecraft, Fabric API, Cobblemon, Brigadier, the mod) itself, each through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    /**
     * Packages loaded here rather than by the parent, so the mixins apply to them and each game
     * starts from fresh static state. Libraries, the JDK, Mixin and this loader stay with the parent.
     */
    private static final String[] GAME_PACKAGES = {
            "net.minecraft.", "net.fabricmc.fabric.", "com.cobblemon.", "com.mojang.", "com.dalvarex."
    };

    static {
        registerAsParallelCapable();
    }

    private final GameMixinService service;
    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, GameMixinService service, IMixinTransformer transformer) {
        super("game", parent);
        this.service = service;
        this.transformer = transformer;
    }

    public static boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transform(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] transform(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = service.readClassBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        synchronized (transformer) {
            if (bytes == null) {
                // Classes that Mixin itself generates have no bytes on the class path.
                bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                return bytes;
            }
            return transformer.transformClassBytes(name, name, bytes);
        }
    }
}
