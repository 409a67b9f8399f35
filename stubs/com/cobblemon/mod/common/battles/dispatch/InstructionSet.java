// Stand-in for Cobblemon's InstructionSet: the instructions made from one chunk of protocol lines, run in order.
package com.cobblemon.mod.common.battles.dispatch;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import java.util.ArrayList;
import java.util.List;

public class InstructionSet {
    private final PokemonBattle battle;
    private final List<InterpreterInstruction> instructions = new ArrayList<>();

    public InstructionSet(PokemonBattle battle) {
        this.battle = battle;
    }

    public List<InterpreterInstruction> getInstructions() {
        return instructions;
    }

    public void execute() {
        for (InterpreterInstruction instruction : instructions) {
            instruction.invoke(battle);
        }
    }
}
