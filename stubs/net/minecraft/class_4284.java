// Stand-in for Minecraft's DataFixTypes: which data fixer a saved file goes through (none run here).
package net.minecraft;

public enum class_4284 {
}
