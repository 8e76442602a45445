package org.a;

/** Four values carried together, returned by a() to d() in constructor order. */
public class e<A, B, C, D> extends i<A, B, C> {
    private final D d;

    public e(A a, B b, C c, D d) {
        super(a, b, c);
        this.d = d;
    }

    public D d() { return d; }
}
