/*
 * Empty Serializable class with no fields or methods.
 */
package com.evdabex.telecommunication;

import java.io.Serializable;

public class TCCommunicationInteractor implements Serializable {
}
