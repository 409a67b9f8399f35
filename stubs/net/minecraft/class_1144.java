// Stand-in for Minecraft's SoundManager: keeps the sounds played, in order (no audio is output).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        played.add(sound);
    }

    public List<class_1113> getPlayed() {
        return played;
    }
}
