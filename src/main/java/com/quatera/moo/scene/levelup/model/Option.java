/*
 * Minimal optional holder: either one value or the shared EMPTY instance. map transforms a present
 * value, and get throws NoSuchElementException when empty.
 */
package com.quatera.moo.scene.levelup.model;

import java.util.NoSuchElementException;

class Option<T> {

    interface Function<I, O> {
        O apply(I in);
    }

    private final T t;
    private final boolean empty;

    private Option(T t) {
        this.t = t;
        this.empty = false;
    }

    private Option() {
        this.t = null;
        this.empty = true;
    }

    boolean isEmpty() {
        return empty;
    }

    T get() throws NoSuchElementException {
        if (empty) {
            throw new NoSuchElementException("there is no element");
        }
        return t;
    }

    <U> Option<? extends U> map(Function<? super T, ? extends U> f) {
        // An empty Option passes through unchanged, and a function returning null also yields
        // empty, via of.
        return empty ? empty() : of(f.apply(t));
    }

    private static final Option<?> EMPTY = new Option<>();

    @SuppressWarnings("unchecked")
    static <U> Option<U> empty() {
        // One shared EMPTY serves every type argument; the cast cannot misreport a value because
        // EMPTY holds none.
        return (Option<U>)EMPTY;
    }

    static <U> Option<U> of(U u) {
        return u == null ? empty() : new Option<>(u);
    }
}
