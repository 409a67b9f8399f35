// Stand-in for Brigadier's StringRange: the span of the input a node or argument was read from.
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }
}
