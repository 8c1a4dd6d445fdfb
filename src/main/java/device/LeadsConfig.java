package device;

/**
 * How many leads a recording has: lead I alone, or the six limb leads.
 */
public enum LeadsConfig {
    SINGLE,
    SIX
}
