/*
 * Holds a 64-bit value that the flag constructor and setValue both pass through filterValue, so a
 * subclass can reshape what is stored by overriding that hook; the base version keeps the value as
 * is. A value can point to a parent, which toString appends, and the other hooks by default do
 * nothing, reject or log a warning.
 */
package ble.ieee;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class BaseValue {

	protected long value = 0;
	protected Object payload  = null;
	private BaseValue parent = null;
	protected static String TAG = "f";
	protected static ArrayList<Long> history = new ArrayList<>();
	protected Context context;

	public BaseValue() { }

	public BaseValue(final long value, final int flags) {
		// Flags are ORed in before filtering: value 0x001000000000 with flags 0x05 stores
		// 0x001000000005.
		this.value = filterValue(ValueFlags.combine(value, flags));
	}

	protected long filterValue(long value) { return value; }
    public long getValue() {
		LogWriter.trace(TAG, DebugLog.LogKind.SE, this); return value; }

	public boolean isZero() { LogWriter.trace(TAG, DebugLog.LogKind.S);
		// Only the low 32 bits are tested, so 0x001000000000 counts as zero.
		final boolean ret = (this.value & 0xFFFFffffl) == 0;
		LogWriter.trace(TAG, DebugLog.LogKind.E, ret); return ret;
	}


    public void setValue(final long value) {
		LogWriter.trace(TAG, DebugLog.LogKind.SE); this.value = filterValue(value); }

	public boolean accepts(final String type, final String format, final String exponent, final int size) {
		return false; }

	public void setParent(BaseValue parent) {
		// parent is written here and read in toString under the same lock.
		synchronized (this) { this.parent = parent; }
	}
	public void setContext(Context p_context) {
        context = p_context;
    }

	public void onRecord(records.BundleRecord record, String prefix) { }

	public void notSupported(final String type, final String size, final String exponent, final String format, final String prefix) {
        LogWriter.warn(TAG, DebugLog.LogKind.M, "not support");
    }

	@Override
	public String toString() {
        // Sixteen upper-case hex digits, then " < " and the parent's own string, so a chain prints
        // each ancestor in turn.
        String string = String.format(Locale.US, "0x%016X", value);
		synchronized (this) { if (parent != null) { string += " < " + parent; } }
		return string;
	}



}
