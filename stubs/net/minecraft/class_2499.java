// Stand-in for Minecraft's NbtList: an NBT list whose elements share one type.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        checkType(element);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element);
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    /** The type id of the elements, 0 while the list is empty. */
    public byte elementType() {
        return elements.isEmpty() ? 0 : elements.get(0).method_10711();
    }

    private void checkType(class_2520 element) {
        if (!elements.isEmpty() && element.method_10711() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + elementType());
        }
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public String method_10714() {
        // Gives Java's list form, while Minecraft gives SNBT.
        return toString();
    }
}
