/*
 * Describes one blood pressure device entry as exchanged in JSON: the user slot on the device, its
 * local name, model name and model, serial number, and a deleted flag. Each field is boxed, so a
 * key missing from the JSON leaves it null rather than zero or false. Callers of getUserNumber and
 * getDeleted must therefore handle null. The no-arg constructor serves Gson, the full constructor
 * sets every field at once, and the setters change them one at a time. BpDeviceListBody holds a
 * list of these.
 */
package com.evdabex.data.models;

import com.google.gson.annotations.SerializedName;

public class BpDevice
{
  @SerializedName("number_in_device") private Integer userNumber;
  @SerializedName("local_name") private String localName;
  @SerializedName("device_model_name") private String deviceModelName;
  @SerializedName("device_model")  private String deviceModel;
  @SerializedName("serial_number") private String serialNumber;
  @SerializedName("deleted") private Boolean deleted;

  public BpDevice()
  {

  }
  public BpDevice(Integer userNumber, String localName, String deviceModelName, String deviceModel, String serialNumber,
                  Boolean deleted)
  {

    this.userNumber = userNumber;
    this.localName = localName;
    this.deviceModelName = deviceModelName;
    this.deviceModel = deviceModel;
    this.serialNumber = serialNumber;
    this.deleted = deleted;

  }

  public Boolean getDeleted()
  {
    return deleted;
  }

  public String getDeviceModel()
  {
    return deviceModel;
  }

  public String getDeviceModelName()
  {
    return deviceModelName;
  }

  public String getLocalName()
  {
    return localName;
  }

  public String getSerialNumber()
  {
    return serialNumber;
  }

  public Integer getUserNumber()
  {
    return userNumber;
  }

  public void setDeleted(Boolean deleted)
  {
    this.deleted = deleted;
  }

  public void setDeviceModel(String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public void setDeviceModelName(String deviceModelName)
  {
    this.deviceModelName = deviceModelName;
  }

  public void setLocalName(String localName)
  {
    this.localName = localName;
  }

  public void setSerialNumber(String serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  public void setUserNumber(Integer userNumber)
  {
    this.userNumber = userNumber;
  }

  @Override
  public String toString()
  {
    return "BpDevice{" + "userNumber=" + userNumber + ", localName='" + localName + '\'' + ", deviceModelName='" +
           deviceModelName + '\'' + ", deviceModel='" + deviceModel + '\'' + ", serialNumber='" + serialNumber + '\'' +
           ", deleted=" + deleted + '}';
  }
}
