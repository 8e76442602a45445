package org.a;

/** Five values carried together, returned by a() to e() in constructor order. */
public class f<A, B, C, D, E> extends e<A, B, C, D> {
    private final E e;

    public f(A a, B b, C c, D d, E e) {
        super(a, b, c, d);
        this.e = e;
    }

    public E e() { return e; }
}
