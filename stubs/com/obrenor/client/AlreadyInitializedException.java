// Stand-in for the messaging client SDK (not served): thrown when the client is created a second time.
package com.obrenor.client;

public class AlreadyInitializedException extends Exception {

    public AlreadyInitializedException() {
        super("NexmoClient is already initialized");
    }
}
