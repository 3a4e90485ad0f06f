package com.lantetor.xiaomei.bean;

/**
 * Paging helper for lists loaded a window at a time. The window runs from "from" (inclusive) to
 * "to" (exclusive); the first window may be larger than the later ones, which are "step" long.
 * For example (0, 18, 9) gives 0-18, then 18-27, 27-36 and so on.
 */
public class PageDeal {
    private int from;
    private int to;
    private int step;

    /**
     * Windows of the same size: (0, 10) gives 0-10, 10-20, ...
     */
    public PageDeal(int from, int size) {
        this(from, from + size, size);
    }

    public PageDeal(int from, int to, int step) {
        this.from = from;
        this.to = to;
        this.step = step;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    /**
     * Moves to the next window, which starts where the current one ended.
     */
    public void addOne() {
        from = to;
        to += step;
    }

    /**
     * True when the current window came back short, so nothing follows it.
     *
     * @param count the number of rows the current window returned
     */
    public boolean checkNoMore(int count) {
        return count < to - from;
    }
}
