// Stand-in for Fabric Loader's launcher: boots the Mixin library with the configs that fabric.mod.json names, hands out game class loaders that apply them, and calls the mod's entrypoints.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * A test or the host starts a game with {@link #newGame()}, loads its entry class through the
 * returned class loader, and (to run the mod) calls {@link #initializeMod(ClassLoader, String...)};
 * or runs {@link #main(String[])} with a game main class.
 */
public final class GameLauncher {
    private static GameMixinService service;
    private static IMixinTransformer transformer;
    private static JsonObject modMetadata;

    private GameLauncher() {
    }

    /**
     * Runs the game's main class args[0] (in one of the game packages, see GameClassLoader) in a
     * fresh game, with the remaining arguments.
     */
    public static void main(String[] args) throws Throwable {
        GameClassLoader game = newGame();
        Thread.currentThread().setContextClassLoader(game);
        Method main = Class.forName(args[0], true, game).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A fresh game: a class loader in which the game's classes load anew with the mod's mixins applied. */
    public static synchronized GameClassLoader newGame() {
        if (transformer == null) {
            bootMixin();
        }
        return new GameClassLoader(GameLauncher.class.getClassLoader(), service, transformer);
    }

    /** The mod's fabric.mod.json from the class path. */
    public static synchronized JsonObject modMetadata() {
        if (modMetadata == null) {
            try (InputStream in = GameLauncher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                if (in == null) {
                    throw new IllegalStateException("fabric.mod.json is not on the class path");
                }
                modMetadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return modMetadata;
    }

    /**
     * Creates the entrypoints of the given kinds ("main", "client") that fabric.mod.json names,
     * in the game's class loader, and calls them in that order.
     */
    public static void initializeMod(ClassLoader game, String... kinds) {
        JsonObject entrypoints = modMetadata().getAsJsonObject("entrypoints");
        for (String kind : kinds) {
            if (entrypoints == null || !entrypoints.has(kind)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                // Only a class name with a no-arg constructor works here; Fabric Loader also takes
                // Class::member references and language adapters.
                Object entrypoint = instantiate(game, entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                switch (kind) {
                    case "main" -> ((ModInitializer) entrypoint).onInitialize();
                    case "client" -> ((ClientModInitializer) entrypoint).onInitializeClient();
                    default -> throw new IllegalArgumentException("Unknown entrypoint kind " + kind);
                }
            }
        }
    }

    private static Object instantiate(ClassLoader game, String className) {
        try {
            return Class.forName(className, true, game).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /**
     * Once per process, as in the game: Mixin starts with this loader's service, takes every
     * config of fabric.mod.json (both sides run in this one process), and moves to its DEFAULT
     * phase, in which the configs are applied.
     */
    private static void bootMixin() {
        System.setProperty("mixin.bootstrapService", GameMixinServiceBootstrap.class.getName());
        System.setProperty("mixin.service", GameMixinService.class.getName());
        MixinBootstrap.init();
        // Both sides run in this one process, so the client configs' "client" mixins apply as well.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        JsonElement configs = modMetadata().get("mixins");
        if (configs != null) {
            for (JsonElement config : configs.getAsJsonArray()) {
                // The "environment" of an object entry is ignored here; Fabric Loader adds such a
                // config only on that side.
                Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        service = (GameMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        transformer = service.createTransformer();
    }
}
