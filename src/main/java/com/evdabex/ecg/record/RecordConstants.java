package com.evdabex.ecg.record;

/**
 * Empty final class; it declares no fields, methods or constructors.
 */
public final class RecordConstants {
}
