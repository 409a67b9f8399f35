// Stand-in for Minecraft's ServerCommandSource: who runs a command (a player or the console), at which permission level.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.List;
import java.util.function.Supplier;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final int level;
    private final boolean silent;
    /** Where the console's feedback goes when there is no player to tell. */
    private final List<class_2561> consoleOutput;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, int level, boolean silent,
                      List<class_2561> consoleOutput) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.level = level;
        this.silent = silent;
        this.consoleOutput = consoleOutput;
    }

    @Override
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    /**
     * Always a new source, whereas Minecraft returns this same source when the level is unchanged.
     */
    public class_2168 method_9206(int level) {
        return new class_2168(server, world, entity, level, silent, consoleOutput);
    }

    public class_2168 method_9217() {
        return new class_2168(server, world, entity, level, true, consoleOutput);
    }

    /**
     * broadcastToOps is ignored here, whereas in Minecraft a true value also sends the feedback to
     * server operators.
     */
    public void method_9226(Supplier<class_2561> feedbackSupplier, boolean broadcastToOps) {
        if (!silent) {
            deliver(feedbackSupplier.get());
        }
    }

    public void method_9213(class_2561 message) {
        if (!silent) {
            deliver(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
        }
    }

    private void deliver(class_2561 message) {
        if (entity instanceof class_3222 player) {
            player.method_43496(message);
        } else if (consoleOutput != null) {
            consoleOutput.add(message);
        }
    }
}
