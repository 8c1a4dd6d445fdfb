/*
 * Holder for a possibly null value that lets RxJava 2 Maybe streams, which reject null items,
 * carry absence as an item. wrap turns an empty Maybe into one emitting an empty holder, and
 * flatten undoes that by dropping empty holders and unwrapping the rest.
 */
package analytics;

import io.reactivex.Maybe;

import java.util.Objects;

public class Optional2<T> {
    private final T value;

    public Optional2(T v) {
        value = v;
    }

    public static <T> Maybe<T> flatten(Maybe<Optional2<T>> optional) {
        return optional.filter(t -> isPresent(t))
                .map(t -> t.getValue());
    }

    public static <T> Optional2<T> empty() {
        return new Optional2<T>(null);
    }

    private static <T> boolean isPresent(Optional2<T> val) throws Exception {
        return val.getValue() != null;
    }

    public static <T> Maybe<Optional2<T>> wrap(Maybe<T> source) {
        return source.map(s -> new Optional2<>(s))
                .defaultIfEmpty(Optional2.empty());
    }

    public T getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Optional2<?> optional = (Optional2<?>) o;
        // Two empty holders are equal, and an empty holder's hashCode is Objects.hash(null), which
        // is 31.
        return Objects.equals(value, optional.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return "Optional{" +
                "value=" + value +
                '}';
    }
}
