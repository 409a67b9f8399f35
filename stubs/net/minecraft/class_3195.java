// Stand-in for Minecraft's Structure: a kind of structure (its id is held by the structure registry).
package net.minecraft;

public class class_3195 {
}
