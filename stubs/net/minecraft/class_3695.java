// Stand-in for Minecraft's Profiler: the reload steps are timed by it in the game; here it records nothing.
package net.minecraft;

public class class_3695 {
}
