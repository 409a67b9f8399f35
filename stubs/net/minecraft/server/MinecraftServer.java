// Stand-in for Minecraft's dedicated/integrated server: the host of the worlds and players.
package net.minecraft.server;

public class MinecraftServer {
}
