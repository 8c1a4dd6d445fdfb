package com.evdabex.telecommunication;

/**
 * Empty callback type passed to ConsultationListener.startConnection.
 */
public interface ConnectCallback {
}
