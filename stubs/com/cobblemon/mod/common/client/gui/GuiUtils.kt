// Stand-in for Cobblemon's drawProfilePokemon: draws a species' model in a GUI (here recorded by the DrawContext of the matrices).
package com.cobblemon.mod.common.client.gui

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960
import net.minecraft.class_4587
import org.joml.Quaternionf

fun drawProfilePokemon(
    species: class_2960,
    matrixStack: class_4587,
    rotation: Quaternionf,
    state: PosableState,
    partialTicks: Float,
    scale: Float = 20F
) {
    // Only records the call; the rotation, pose state and partial ticks are ignored, whereas
    // Cobblemon renders the posed model.
    matrixStack.context.record("pokemon", species.toString(), 0F, 0F, scale, scale)
}
