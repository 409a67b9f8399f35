// Stand-in for Minecraft's PlayerEntity: a player, who has an inventory and can be sent messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1657 extends class_1309 {
    public static final class_1299<class_1657> PLAYER = new class_1299<>(class_2960.method_60654("player"));

    private final List<class_2561> receivedMessages = new ArrayList<>();
    private final List<class_2561> overlayMessages = new ArrayList<>();
    private final class_1661 inventory = new class_1661();

    public class_1657(class_1937 world) {
        super(PLAYER, world);
    }

    /** A chat message, or one shown above the hotbar when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        (overlay ? overlayMessages : receivedMessages).add(message);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /**
     * Always false in this stub, unlike Minecraft, where it follows the player's game mode.
     */
    public boolean method_7325() {
        return false;
    }

    /** The chat messages the player has been sent, oldest first. */
    public List<class_2561> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }

    public List<class_2561> getOverlayMessages() {
        return Collections.unmodifiableList(overlayMessages);
    }
}
