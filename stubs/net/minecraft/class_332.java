// Stand-in for Minecraft's DrawContext: no renderer; it records each thing drawn, at its on-screen place.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    private final class_4587 matrices = new class_4587(this);
    private final List<Drawn> drawn = new ArrayList<>();

    public class_4587 method_51448() {
        return matrices;
    }

    /** Records a draw at (x, y) of the given size, placed through the current matrix. */
    public void record(String kind, String what, float x, float y, float width, float height) {
        Vector3f position = matrices.peek().transformPosition(new Vector3f(x, y, 0f));
        Vector3f size = matrices.peek().transformDirection(new Vector3f(width, height, 0f));
        drawn.add(new Drawn(kind, what, position.x, position.y, size.x, size.y));
    }

    public List<Drawn> getDrawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** One thing drawn: its kind (texture, text, pokemon, tile, ...), what it shows, and where. */
    public record Drawn(String kind, String what, float x, float y, float width, float height) {
    }
}
