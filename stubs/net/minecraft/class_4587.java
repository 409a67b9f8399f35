// Stand-in for Minecraft's MatrixStack: a stack of transforms, belonging to the DrawContext that records what is drawn through it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final class_332 context;
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587(class_332 context) {
        this.context = context;
        stack.push(new Matrix4f());
    }

    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    public Matrix4f peek() {
        return stack.peek();
    }

    /** The DrawContext these matrices belong to. */
    public class_332 getContext() {
        return context;
    }
}
