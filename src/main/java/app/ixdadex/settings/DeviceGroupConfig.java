/*
 * Looks up device-group configuration entries and holds static settings shared across the process.
 * findDeviceGroup reads the "DeviceConfig" list from the connection service's collected data. It
 * returns the first map whose group ID and included-group ID match the arguments, ignoring case.
 * It returns null when nothing matches or when the lookup throws.
 */
package app.ixdadex.settings;

import app.connectivity.ConnectionService;
import app.connectivity.DeviceConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceGroupConfig
{
    /**
     * These static fields are shared by every instance and by any code in the process;
     * findDeviceGroup neither reads nor writes them.
     */
    public static List<HashMap<String, String>> deviceGroups = new ArrayList<HashMap<String,String>>();
    public static int timeoutSeconds = 60;
    public static String selectedDevice = null;
    public static boolean enabled = false;
    public static HashMap<Integer, Integer> statusCodes = new HashMap<Integer, Integer>();
    public static ArrayList<HashMap> pendingRequests = new ArrayList<HashMap>();

    public HashMap<String,String> findDeviceGroup(String deviceGroup, String manufacturingGroup)
    {

        List<HashMap<String,String>> dGroups = new ArrayList<HashMap<String,String>>();

        try
        {
            // The raw List cast is unchecked, so an element that is not a string map fails only
            // when read in the loop; that failure is caught below and yields null.
            dGroups = (List<HashMap<String,String>>) (List) ConnectionService.getInstance(DeviceConnector.appContext).collectData(DeviceConnector.appContext).get("DeviceConfig");

            for (HashMap<String, String> m : dGroups)
            {
                String devGroupID = m.get("deviceGroupIDKey");
                String devIncGroupID = m.get("deviceGroupIncludedGroupIDKey");

                if (devGroupID.equalsIgnoreCase(deviceGroup) &&  devIncGroupID.equalsIgnoreCase(manufacturingGroup))
                {
                    return m;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
