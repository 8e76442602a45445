package com.belvitro.util;

/** Three values carried together, returned by first() to third() in constructor order. */
public class Triple<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A first() { return first; }

    public B second() { return second; }

    public C third() { return third; }
}
