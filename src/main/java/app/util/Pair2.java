/*
 * A pair of two values held in final fields, with null-safe equality and an order-independent
 * hash.
 */
package app.util;

public class Pair2<F, S> {

    public final F first;
    public final S second;

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2<>(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 p = (Pair2) o;
        // The raw cast ignores type arguments, so pairs whose fields are equal compare equal
        // whatever their declared types.
        return ObjectUtils.equals(p.first, first) && ObjectUtils.equals(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so of(a, b) and of(b, a) hash alike, and a pair of two equal values
        // hashes to 0.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        // For example, of(1, "x") prints Pair{1 x}.
        return "Pair{" + first + " " + second + "}";
    }
}
