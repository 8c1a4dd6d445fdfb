/*
 * String keys for a device's system id, serial number, firmware and software revisions, and model
 * number.
 */
package device.codes;

public class DeviceInfoKeys {

	public static String KEY_SYSTEM_ID = "SYSTEM_ID";
	public static String KEY_SERIAL_NO = "SERIAL_NO";
	public static String KEY_FW_REV = "FIRMWARE_REVISION";
	public static String KEY_SW_REV = "SOFTWARE_REVISION";
	public static String KEY_MODEL_NO = "MODEL_NUMBER";

}
