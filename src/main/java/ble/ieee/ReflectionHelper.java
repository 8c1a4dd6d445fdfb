package ble.ieee;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods that the platform hides from the SDK by name; null parameter types mean none.
 */
public final class ReflectionHelper {

    private ReflectionHelper() { }

    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = target.getClass().getMethod(name, types != null ? types : new Class<?>[0]);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Object invokeStatic(Class<?> owner, String name, Class<?>[] types, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = owner.getDeclaredMethod(name, types != null ? types : new Class<?>[0]);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
