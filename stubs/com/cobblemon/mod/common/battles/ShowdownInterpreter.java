// Stand-in for Cobblemon's ShowdownInterpreter: turns the simulator's protocol lines into instructions through the parsers registered by tag, and runs them.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function4;

public final class ShowdownInterpreter {
    private static final Map<String, Function4<PokemonBattle, InstructionSet, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction>>
            UPDATE_INSTRUCTION_PARSERS = new ConcurrentHashMap<>();

    private ShowdownInterpreter() {
    }

    /** The parser for lines tagged id; a later registration for the same tag replaces it. */
    public static void registerUpdateInstructionParser(
            String id,
            Function4<PokemonBattle, InstructionSet, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction> parser) {
        UPDATE_INSTRUCTION_PARSERS.put(id, parser);
    }

    /**
     * Interprets one chunk of protocol lines sent by the simulator for the battle. Only lines with a
     * registered parser become instructions here; there is no battle engine behind the others.
     */
    public static void interpretMessage(PokemonBattle battle, String message) {
        List<BattleMessage> lines = message.lines().filter(line -> !line.isBlank()).map(BattleMessage::new).toList();
        InstructionSet instructionSet = new InstructionSet(battle);
        Iterator<BattleMessage> messages = lines.iterator();
        while (messages.hasNext()) {
            BattleMessage line = messages.next();
            var parser = UPDATE_INSTRUCTION_PARSERS.get(line.getId());
            if (parser != null) {
                instructionSet.getInstructions().add(parser.invoke(battle, instructionSet, line, messages));
            }
        }
        instructionSet.execute();
    }
}
