// Stand-in for Minecraft's CustomPayload: a mod's play payload, named by its Id.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    // Stand-in for Minecraft's CustomPayload.Id: the identifier a payload type is registered and sent under.
    record class_9154<T extends class_8710>(class_2960 id) {
    }
}
