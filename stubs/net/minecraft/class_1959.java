// Stand-in for Minecraft's Biome: a biome of the world (its id is held by the registry).
package net.minecraft;

public class class_1959 {
}
