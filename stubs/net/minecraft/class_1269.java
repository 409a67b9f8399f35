// Stand-in for Minecraft's ActionResult: what an interaction did.
package net.minecraft;

public enum class_1269 {
    /** Nothing was done; the interaction goes on to the next handler. */
    field_5811
}
