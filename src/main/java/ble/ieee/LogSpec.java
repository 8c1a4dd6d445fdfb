/*
 * Declares an empty public class with no fields or methods.
 */
package ble.ieee;

public class LogSpec {

}
