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
     * Pairing uses only the first out and in block. The standard set below adds three more of each
     * in the same order.
     */
    public static class Pairing {
        public static final UUID[] comOut = {
                BleUuids.blockComOut1,
                };


        public static final UUID comIn[] = {
                BleUuids.blockComIn1,
				};
    }
    
    public static class Standard {
    
    	  public static final UUID comOut[] = {
    	  	BleUuids.blockComOut1,
    	  	BleUuids.blockComOut2,
    	  	BleUuids.blockComOut3,
    	  	BleUuids.blockComOut4,
    	  };


    	  public static final UUID comIn[] = {
    		BleUuids.blockComIn1,
    		BleUuids.blockComIn2,
    		BleUuids.blockComIn3,
    		BleUuids.blockComIn4,
    		};
    };

}
