/*
 * Single-method callback that hands back one result of type T.
 */
package com.evdabex.api;

public interface EvdaBexCallback<T>
{
    void callback(T result);
}
