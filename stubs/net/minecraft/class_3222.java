// Stand-in for Minecraft's ServerPlayerEntity: a player joined to the server, in one of its worlds.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final String name;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world);
        this.server = server;
        this.name = name;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    /** A chat message to the player. */
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    @Override
    public String method_5820() {
        return name;
    }

    /** A command source at the player, with the permission level the server gives the player. */
    @Override
    public class_2168 method_5671() {
        return new class_2168(server, method_51469(), this, server == null ? 0 : server.getPermissionLevel(this), false, null);
    }
}
