// Stand-in for Cobblemon's ClientBallDisplay: the Poké Ball shown over a Pokémon being captured.
package com.cobblemon.mod.common.client.battle;

public class ClientBallDisplay {
}
