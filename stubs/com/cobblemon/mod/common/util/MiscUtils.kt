// Stand-in for Cobblemon's cobblemonResource: an identifier in the "cobblemon" namespace.
package com.cobblemon.mod.common.util

import net.minecraft.class_2960

fun cobblemonResource(path: String): class_2960 = class_2960.method_60655("cobblemon", path)
