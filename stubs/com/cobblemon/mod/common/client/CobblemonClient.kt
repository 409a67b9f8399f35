// Stand-in for Cobblemon's CobblemonClient: the client's current battle and its battle overlay.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.client.gui.battle.BattleOverlay

object CobblemonClient {
    /** The battle the client is in, null outside battle. */
    var battle: ClientBattle? = null
    val battleOverlay = BattleOverlay()
}
