package com.belvitro.util;

/** Five values carried together, returned by a() to e() in constructor order. */
public class Quintuple<A, B, C, D, E> extends Quadruple<A, B, C, D> {
    private final E e;

    public Quintuple(A a, B b, C c, D d, E e) {
        super(a, b, c, d);
        this.e = e;
    }

    public E e() { return e; }
}
