/*
 * Forwards every call made on a dynamic proxy to ProxyDispatcher.dispatch and returns its result.
 * Each call passes along the interface type, override map, before and after hooks and interceptor
 * list fixed at construction.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import app.util.LazyValue;

class ProxyInvocationHandler implements InvocationHandler {
    private final Class interfaceType;
    private final Map overrides;
    private final LazyValue beforeHook;
    private final LazyValue afterHook;
    private final List interceptors;

    public ProxyInvocationHandler(
        final Class interfaceType,
        final Map overrides,
        final LazyValue beforeHook,
        final LazyValue afterHook,
        final List interceptors) {
        this.interfaceType = interfaceType;
        this.overrides = overrides;
        this.beforeHook = beforeHook;
        this.afterHook = afterHook;
        this.interceptors = interceptors;
    }

    /**
     * This method declares no checked exceptions, so dispatch can only throw unchecked ones, and
     * these reach the proxy's caller unchanged.
     */
    @Override
    public Object invoke(
        final Object proxy,
        final Method method,
        final Object[] args) {

        return ProxyDispatcher.dispatch(
            interfaceType,
            overrides,
            beforeHook,
            afterHook,
            interceptors,
            proxy,
            method,
            args);
    }
}
