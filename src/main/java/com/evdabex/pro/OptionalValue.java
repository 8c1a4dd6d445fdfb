/*
 * Wraps a possibly null value so it can become an RxJava Maybe; null becomes an empty Maybe
 * because Maybe.just rejects null.
 */
package com.evdabex.pro;

import io.reactivex.Maybe;

class OptionalValue<T> {
    private final T value;

    public OptionalValue(T value) {
        this.value = value;
    }

    public Maybe<T> toMaybe() {
        return isEmpty() ? Maybe.empty() : Maybe.just(value);
    }

    public boolean isEmpty() {
        return value == null;
    }
}
