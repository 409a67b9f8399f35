// Stand-in for Minecraft's PlayerInventory: the player's 36 main slots.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    public static final int MAIN_SIZE = 36;

    private final class_1799[] main = new class_1799[MAIN_SIZE];

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
    }

    /**
     * Puts the stack into stacks of the same item, then into empty slots, taking what fits off the
     * given stack; true when all of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        for (class_1799 slot : main) {
            // Stacks merge by item alone here, unlike Minecraft, which also requires equal
            // components.
            if (!slot.method_7960() && slot.method_7909() == stack.method_7909()) {
                int moved = Math.min(stack.getCount(), slot.getMaxCount() - slot.getCount());
                if (moved > 0) {
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                }
            }
            if (stack.method_7960()) {
                return true;
            }
        }
        for (int i = 0; i < main.length && !stack.method_7960(); i++) {
            if (main[i].method_7960()) {
                int moved = Math.min(stack.getCount(), stack.getMaxCount());
                main[i] = new class_1799(stack.method_7909(), moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.method_7960();
    }

    public class_1799 getStack(int slot) {
        return main[slot];
    }

    public void setStack(int slot, class_1799 stack) {
        main[slot] = stack;
    }

    /** How many of the item the main slots hold. */
    public int count(class_1792 item) {
        return Arrays.stream(main).filter(s -> s.method_7909() == item).mapToInt(class_1799::getCount).sum();
    }
}
