// Stand-in for Minecraft's PositionedSoundInstance: a sound event with its pitch, here a master-channel UI sound.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float pitch;

    private class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, pitch);
    }

    @Override
    public class_3414 getSound() {
        return sound;
    }

    public float getPitch() {
        return pitch;
    }
}
