// Stand-in for Minecraft's NbtElement: one NBT value.
package net.minecraft;

public interface class_2520 {
    /** The NBT type id: 8 string, 9 list, 10 compound, and so on. */
    byte method_10711();

    String method_10714();
}
