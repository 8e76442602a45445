package com.belvitro.util;

/** Three values carried together, returned by a() to c() in constructor order. */
public class Triple<A, B, C> {
    private final A a;
    private final B b;
    private final C c;

    public Triple(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public A a() { return a; }

    public B b() { return b; }

    public C c() { return c; }
}
