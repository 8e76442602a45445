package com.belvitro.util;

/** Four values carried together, returned by first() to fourth() in constructor order. */
public class Quadruple<A, B, C, D> extends Triple<A, B, C> {
    private final D fourth;

    public Quadruple(A first, B second, C third, D fourth) {
        super(first, second, third);
        this.fourth = fourth;
    }

    public D fourth() { return fourth; }
}
