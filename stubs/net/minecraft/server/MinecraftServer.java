// Stand-in for Minecraft's dedicated/integrated server: its worlds, online players, command manager and operator levels.
package net.minecraft.server;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final Map<UUID, Integer> operatorLevels = new HashMap<>();
    private final List<class_2561> consoleOutput = new ArrayList<>();
    private final class_2170 commandManager;
    private final class_5455.class_6890 registryManager = new class_5455.class_6890();
    private boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Creating the server creates its command manager, which fires the command registration callback. */
    public MinecraftServer() {
        this.commandManager = new class_2170(class_2170.class_5364.field_25420);
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_5455.class_6890 method_30611() {
        return registryManager;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    /** The overworld, or the first world added when there is none. */
    public class_3218 method_30002() {
        class_3218 overworld = worlds.get(class_1937.OVERWORLD);
        // Minecraft's getOverworld gives null when there is no overworld.
        return overworld != null || worlds.isEmpty() ? overworld : worlds.values().iterator().next();
    }

    public boolean method_3806() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void addWorld(class_3218 world) {
        worlds.put(world.method_27983(), world);
        world.setServer(this);
    }

    /** Makes a player of that name in the world, online, at permission level 0 until made an operator. */
    public class_3222 joinPlayer(String name, class_3218 world) {
        class_3222 player = new class_3222(this, world, name);
        playerManager.addPlayer(player);
        return player;
    }

    public void setPermissionLevel(class_3222 player, int level) {
        operatorLevels.put(player.method_5667(), level);
    }

    public int getPermissionLevel(class_3222 player) {
        return operatorLevels.getOrDefault(player.method_5667(), 0);
    }

    /** The console's command source: permission level 4, its feedback kept in getConsoleOutput(). */
    public class_2168 method_3739() {
        return new class_2168(this, method_30002(), null, 4, false, consoleOutput);
    }

    public List<class_2561> getConsoleOutput() {
        return consoleOutput;
    }

    /** Queues a task for the server thread; runTasks() runs the queue, as the server does between ticks. */
    public void execute(Runnable task) {
        // This always queues, unlike Minecraft, which runs the task at once when called on the
        // server thread.
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
