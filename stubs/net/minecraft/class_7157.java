// Stand-in for Minecraft's CommandRegistryAccess: the registries commands may read while being registered.
package net.minecraft;

public class class_7157 {
}
