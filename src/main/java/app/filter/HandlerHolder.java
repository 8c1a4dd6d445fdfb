/*
 * Shares one EmptyHandler instance, typed as ActivityDevice, as a static constant.
 */
package app.filter;

import registry.Registry;

public final class HandlerHolder implements Registry.Entry<Object> {

    public static final ActivityDevice emptyHandler = new EmptyHandler();

}
