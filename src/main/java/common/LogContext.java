package common;

/**
 * The logging context a BleManager keeps; nothing reads from it.
 */
public class LogContext {
}
