// Stand-in for Cobblemon's drawScaledText: draws text at a scale (here recorded by the DrawContext).
package com.cobblemon.mod.common.client.render

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5250

fun drawScaledText(
    context: class_332,
    font: class_2960? = null,
    text: class_5250,
    x: Number,
    y: Number,
    scale: Float = 1F,
    opacity: Number = 1F,
    colour: Int = 0xFFFFFF,
    shadow: Boolean = false
) {
    val matrices = context.method_51448()
    matrices.method_22903()
    matrices.method_22904(x.toDouble(), y.toDouble(), 0.0)
    matrices.method_22905(scale, scale, 1F)
    // A line of Minecraft's font is 9 pixels high.
    context.record("text", text.string, 0F, 0F, class_310.method_1551().field_1772.method_27525(text).toFloat(), 9F)
    matrices.method_22909()
}
