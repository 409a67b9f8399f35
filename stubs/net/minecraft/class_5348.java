// Stand-in for Minecraft's StringVisitable: something that reads as a plain string (text is one).
package net.minecraft;

public interface class_5348 {
    String getString();
}
