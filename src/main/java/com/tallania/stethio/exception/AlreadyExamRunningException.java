/*
 * A checked exception with a fixed message and no cause; callers must catch or declare it.
 */
package com.tallania.stethio.exception;

public class AlreadyExamRunningException extends Exception {
    public AlreadyExamRunningException() {
        super("Exam is already running");
    }
}
