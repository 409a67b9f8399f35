// Stand-in for Cobblemon's GUI drawing helper blitk: draws a texture region (here recorded by the DrawContext of the matrices).
package com.cobblemon.mod.common.api.gui

import net.minecraft.class_2960
import net.minecraft.class_4587

fun blitk(
    matrixStack: class_4587,
    texture: class_2960,
    x: Number,
    y: Number,
    height: Number,
    width: Number,
    vOffset: Number = 0,
    textureHeight: Number = height,
    red: Number = 1,
    green: Number = 1,
    blue: Number = 1,
    scale: Float = 1F
) {
    matrixStack.method_22903()
    matrixStack.method_22905(scale, scale, 1F)
    // Ignores vOffset, textureHeight and the red, green and blue tint, which Cobblemon's blitk
    // draws with.
    matrixStack.context.record("texture", texture.toString(), x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
    matrixStack.method_22909()
}
