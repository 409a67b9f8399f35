// Stand-in for Cobblemon's localization helpers: translatable text under the "cobblemon." key prefix.
package com.cobblemon.mod.common.util

import net.minecraft.class_2561
import net.minecraft.class_5250

fun lang(key: String, vararg objects: Any): class_5250 = class_2561.method_43469("cobblemon.$key", *objects)

fun battleLang(key: String, vararg objects: Any): class_5250 = lang("battle.$key", *objects)
