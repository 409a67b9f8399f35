// Stand-in for Minecraft's World: the state of one dimension (time of day, and what the subclasses add).
package net.minecraft;

public class class_1937 {
    protected long timeOfDay;

    public long method_8532() {
        return timeOfDay;
    }

    public void setTimeOfDay(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }
}
