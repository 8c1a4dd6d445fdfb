/*
 * Wraps the JSON list of devices stored under the "blood_pressure_device" key; parse reads it from
 * a stream with the app's Gson.
 */
package com.evdabex.data.models;

import com.evdabex.aliveecg.AliveECGApp;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BpDeviceListBody
{
  @SerializedName("blood_pressure_device")
  private List<BpDevice> devices = new ArrayList<>();

  public BpDeviceListBody(List<BpDevice> devices)
  {
    this.devices = devices;
  }

  public static BpDeviceListBody parse(InputStream inputStream)
  {
    // The reader uses the default charset and is not closed here, so the caller still owns the
    // stream.
    InputStreamReader reader = new InputStreamReader(inputStream);
    return AliveECGApp.createGson().fromJson(reader, BpDeviceListBody.class);
  }
  public List<BpDevice> getItems()
  {
    return devices;
  }
}
