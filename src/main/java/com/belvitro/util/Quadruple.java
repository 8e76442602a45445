package com.belvitro.util;

/** Four values carried together, returned by a() to d() in constructor order. */
public class Quadruple<A, B, C, D> extends Triple<A, B, C> {
    private final D d;

    public Quadruple(A a, B b, C c, D d) {
        super(a, b, c);
        this.d = d;
    }

    public D d() { return d; }
}
