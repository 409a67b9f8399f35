// Stand-in for Minecraft's ResourceReloader: something that reloads from the resource manager (on start and on /reload).
package net.minecraft;

public interface class_3302 {
    /** Runs the whole reload against the manager. */
    void reload(class_3300 manager);
}
