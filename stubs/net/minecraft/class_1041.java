// Stand-in for Minecraft's Window: its size in GUI-scaled pixels.
package net.minecraft;

public class class_1041 {
    // Minecraft's default 854x480 window at GUI scale 2.
    private int scaledWidth = 427;
    private int scaledHeight = 240;

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public void setScaledSize(int width, int height) {
        this.scaledWidth = width;
        this.scaledHeight = height;
    }
}
