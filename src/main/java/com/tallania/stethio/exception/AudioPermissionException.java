/*
 * A checked exception with a fixed message and no cause; callers must catch or declare it.
 */
package com.tallania.stethio.exception;

public class AudioPermissionException extends Exception {
    public AudioPermissionException() {
        super("Audio permission required");
    }
}
