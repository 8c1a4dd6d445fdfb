/*
 * Abstract callable reference with no bound receiver whose invoke passes both arguments to get,
 * and whose getter is taken from the reflected object.
 */
package kotlin.jvm.internal;

public abstract class x_2
extends z_2
implements Za.n_2 {
    public x_2(Class owner, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    protected Za.c_2 computeReflected() {
        return Reflection.h(this);
    }

    @Override
    public Object invoke(Object first, Object second) {
        return this.get(first, second);
    }

    @Override
    public Za.n_2.a_2 getGetter() {
        return ((Za.n_2)this.getReflected()).getGetter();
    }
}
