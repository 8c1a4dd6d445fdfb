package device.codes;

import ble.ieee.BaseValue;

/**
 * Creates a value of type 0x100000000L with the given short code.
 *
 */
public class CommandLowFactory {

	/**
	 * 4294967296L is 2^32 = 0x100000000, the type named above. The code is passed on unchanged.
	 */
	public static BaseValue create(int code) {
		return new BaseValue(4294967296L, code);
	}

}
