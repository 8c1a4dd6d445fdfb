/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.evdabex.ecg.record;

public class RecordException extends Exception {
    public RecordException(String s) {
        super(s);
    }
}
