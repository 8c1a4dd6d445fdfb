package device.codes;

import ble.ieee.BaseValue;

/**
 * Creates a value of type 0x300000000L with the given short code.
 *
 */
public class CommandHighFactory {

	/**
	 * 12884901888L is 3 × 2^32 = 0x300000000, the type named above. The code is passed on
	 * unchanged.
	 */
	public static BaseValue create(int code) {
		return new BaseValue(12884901888L, code);
	}

}
