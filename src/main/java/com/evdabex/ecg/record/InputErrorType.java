/*
 * Kinds of input error passed to DeviceCallback.onError; WRONG_INPUT is the only one.
 */
package com.evdabex.ecg.record;

public enum InputErrorType {
    WRONG_INPUT,
}
