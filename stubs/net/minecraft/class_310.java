// Stand-in for Minecraft's MinecraftClient: the client's window, player, text renderer, sound manager and task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();

    /** The player this client is connected as; null while not in a world. */
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** Queues the task for the client thread; it runs at the client's next {@link #runTasks()}. */
    @Override
    public void execute(Runnable task) {
        // Always queued; the game may run the task at once when called from the client thread.
        tasks.add(task);
    }

    /** The client thread's turn: runs every queued task in order. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
