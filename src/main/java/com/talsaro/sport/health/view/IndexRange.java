/*
 * Describes a run of count consecutive indices from start, with an inclusive end.
 */
package com.talsaro.sport.health.view;

public class IndexRange {
    private int start;
    private int count;

    public IndexRange() {
        this(0, 0);
    }

    public IndexRange(int start, int count) {
        this.start = start;
        this.count = count;
    }

    public int getStart() {
        return start;
    }

    /**
     * With start 4 and count 3 this gives 6; with count 0 it gives start - 1, so contains is false
     * for every index.
     */
    public int getEnd() {
        return getStart() + getCount() - 1;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        return index >= getStart() && index <= getEnd();
    }
}
