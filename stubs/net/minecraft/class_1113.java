// Stand-in for Minecraft's SoundInstance: a sound to be played.
package net.minecraft;

public interface class_1113 {
    class_3414 getSound();
}
