// Stand-in for Cobblemon's BattleStartedEvent: Pre is fired before a battle starts and can cancel it with a reason.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.Cancelable;

import net.minecraft.class_5250;

public final class BattleStartedEvent {
    private BattleStartedEvent() {
    }

    public static class Pre extends Cancelable {
        private final PokemonBattle battle;
        private class_5250 reason;

        public Pre(PokemonBattle battle) {
            this.battle = battle;
        }

        public PokemonBattle getBattle() {
            return battle;
        }

        public class_5250 getReason() {
            return reason;
        }

        public void setReason(class_5250 reason) {
            this.reason = reason;
        }
    }
}
