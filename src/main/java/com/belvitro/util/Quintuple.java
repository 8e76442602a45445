package com.belvitro.util;

/** Five values carried together, returned by first() to fifth() in constructor order. */
public class Quintuple<A, B, C, D, E> extends Quadruple<A, B, C, D> {
    private final E fifth;

    public Quintuple(A first, B second, C third, D fourth, E fifth) {
        super(first, second, third, fourth);
        this.fifth = fifth;
    }

    public E fifth() { return fifth; }
}
