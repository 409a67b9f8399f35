// Stand-in for Cobblemon's text helpers: literal text from a string, bold, and a font.
package com.cobblemon.mod.common.api.text

import net.minecraft.class_124
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_5250

fun String.text(): class_5250 = class_2561.method_43470(this)

fun class_5250.bold(): class_5250 = method_27692(class_124.field_1067)

/** The stand-in text renderer has a single fixed-width font, so the choice of font changes nothing here. */
fun class_5250.font(font: class_2960): class_5250 = this
