package device.codes;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.flags.BleUuids;

public class DeviceUuids {

	/**
	 * Checks whether the device id has the form WLD&lt;digit&gt;.&lt;digit&gt;.
	 */
	public static boolean isWldModel(String deviceId) {
		// A null id throws NullPointerException. The check matches "WLD1.2" but not "WLD10.2" or
		// "WLD1.2a".
		Pattern pattern = Pattern.compile("^WLD[0-9]\\.[0-9]$");
		Matcher matcher = pattern.matcher(deviceId);
		return matcher.matches();
	}

    /**
     * The short set holds only the first service and characteristic. The full set below adds three
     * more of each in the same order.
     */
    public static class ServiceUuidsShort {
        public static final UUID[] services = {
                BleUuids.FIRST_SERVICE_UUID,
                };


        public static final UUID characteristics[] = {
                BleUuids.FIRST_CHARACTERISTIC_UUID,
				};
    }
    
    public static class ServiceUuidsFull {
    
    	  public static final UUID services[] = {
    	  	BleUuids.FIRST_SERVICE_UUID,
    	  	BleUuids.SECOND_SERVICE_UUID,
    	  	BleUuids.THIRD_SERVICE_UUID,
    	  	BleUuids.FOURTH_SERVICE_UUID,
    	  };


    	  public static final UUID characteristics[] = {
    		BleUuids.FIRST_CHARACTERISTIC_UUID,
    		BleUuids.SECOND_CHARACTERISTIC_UUID,
    		BleUuids.THIRD_CHARACTERISTIC_UUID,
    		BleUuids.FOURTH_CHARACTERISTIC_UUID,
    		};
    };

}
