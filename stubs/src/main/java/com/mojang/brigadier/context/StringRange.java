// Stand-in for Brigadier's StringRange: a start (inclusive) and end (exclusive) position in the input.
package com.mojang.brigadier.context;

/**
 * An offset pair without Brigadier's at, between, encompassing, isEmpty and getLength helpers.
 */
public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange r && r.start == start && r.end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + "}";
    }
}
