// Stand-in for Cobblemon's CobblemonEvents: the events the mod subscribes to, each dispatching to its subscribers.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.events.pokemon.interaction.ExperienceCandyUseEvent;

/**
 * Declares only ten events, each a plain EventObservable, whereas Cobblemon's CobblemonEvents
 * holds many more, so this stub gives nothing to subscribe to for any other event.
 */
public final class CobblemonEvents {
    public static final EventObservable<BattleStartedEvent.Pre> BATTLE_STARTED_PRE = new EventObservable<>();
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();
    public static final EventObservable<PokemonSentEvent.Post> POKEMON_SENT_POST = new EventObservable<>();
    public static final EventObservable<ExperienceGainedEvent.Pre> EXPERIENCE_GAINED_EVENT_PRE = new EventObservable<>();
    public static final EventObservable<ExperienceGainedEvent.Post> EXPERIENCE_GAINED_EVENT_POST = new EventObservable<>();
    public static final EventObservable<LevelUpEvent> LEVEL_UP_EVENT = new EventObservable<>();
    public static final EventObservable<ExperienceCandyUseEvent.Pre> EXPERIENCE_CANDY_USE_PRE = new EventObservable<>();
    public static final EventObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new EventObservable<>();

    private CobblemonEvents() {
    }
}
