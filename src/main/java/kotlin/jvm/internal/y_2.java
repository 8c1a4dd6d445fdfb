/*
 * Concrete reference whose get calls the reflected getter with both arguments.
 */
package kotlin.jvm.internal;

public class y_2
extends x_2 {
    public y_2(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public Object get(Object first, Object second) {
        return this.getGetter().call(first, second);
    }
}
