/*
 * Holds one blood pressure reading and converts it between several forms: Gson JSON (keys from the
 * SerializedName annotations), a database row, an Android Parcel, a BpPostItem, and a key-value
 * map from the Ixdadex source. A row built by toContentValues carries a few lookup columns plus
 * the whole object as JSON in json_data, and from(Cursor) rebuilds the item from json_data alone.
 * The time of a reading is kept as a formatted timestamp string plus a separate offset in seconds.
 * getDateTime joins them lazily and caches the result, and the setters for those two fields clear
 * that cache. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order.
 */
package com.evdabex.data.models;

import app.util2.DateTimeUtil;

import com.evdabex.telecommunication.ColorIds;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.BloodPressureDetermination;
import app.attrs.StringIds;
import com.evdabex.data.BpPostItem;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import logging.Logger2;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;

public class BpDatabaseItem implements Parcelable
{
  /**
   * Identity of the reading and one of the lookup columns in toContentValues. It is a random UUID
   * from the full constructor, an MD5-derived id from the map constructor, or the value copied by
   * from(BpPostItem).
   */
  @SerializedName("client_uuid")
  private String clientUuid;
  @SerializedName("source")
  private String source;
  @SerializedName("recorded_at")
  private String recordedAt;
  /**
   * Offset of the reading's zone in seconds. getDateTime multiplies it by 1000, so -18000 becomes
   * -18,000,000 ms, which is UTC-05:00. It must be set before getDateTime is called, since a null
   * value throws on unboxing.
   */
  @SerializedName("recorded_at_offset")
  private Long recordedAtOffset;
  @SerializedName("is_healthkit")
  private Boolean isHealthKit;
  @SerializedName("is_google_fit")
  private Boolean isGoogleFit;
  /**
   * Systolic, diastolic and pulse are boxed so they can be absent. The no-arg constructor leaves
   * them null, and the float getters then throw NullPointerException on unboxing.
   */
  @SerializedName("systolic")
  private Float systolic;
  @SerializedName("diastolic")
  private Float diastolic;
  @SerializedName("pulse")
  private Float pulse;
  /**
   * getIrregularHeartbeat reads null as false, while writeToParcel keeps null as its own state.
   */
  @SerializedName("irregular_heartbeat")
  private Boolean irregularHeartbeat;
  @SerializedName("notes")
  private String note;
  @SerializedName("local_name")
  private String localName;
  @SerializedName("device_model")
  private String deviceModel;
  @SerializedName("starred")
  private boolean starred;
  @SerializedName("movement_error")
  private boolean movementError;
  @SerializedName("public_id")
  private String publicId;
  /**
   * Starts empty so that addUniqueTruReads can iterate it; the Parcel constructor replaces it with
   * a new list.
   */
  @SerializedName("truereads")
  private ArrayList<BloodPressureTruRead> truReads = new ArrayList<>();
  @SerializedName("deleted")
  private boolean isDeleted;

  /**
   * Serialized, so it survives the round trip through json_data. It defaults to false, which makes
   * isSavedInCloud report true until setDirty(true) is called.
   */
  @SerializedName("_internal_dirty")
  private boolean dirty;

  /**
   * Set to 1 by the full constructor; the other constructors leave it at 0 unless a setter or
   * from(BpPostItem) fills it.
   */
  @SerializedName("user_number_in_device")
  private int userNumber;
  @SerializedName("device_serial_id")
  private String serialId;

  @SerializedName("ekg_client_uuid")
  private String ekgUuid;

  // Derived property, not used for serialization
  private transient DateTime dateTime = null;

  public BpDatabaseItem()
  {

  }

  /**
   * Fills only the three measurements. Time, offset, source and clientUuid stay null, so
   * getDateTime cannot be used until setRecordedAt and setRecordedAtOffset have run.
   */
  public BpDatabaseItem(float systolic, float diastolic, float pulse)
  {
    this.systolic     = systolic;
    this.diastolic    = diastolic;
    this.pulse        = pulse;
  }

  public BpDatabaseItem(float systolic, float diastolic, float pulse, String note, DateTime recordedAt, String source)
  {
    this.systolic     = systolic;
    this.diastolic    = diastolic;
    // A negative pulse is stored as 0, so -1 becomes 0; systolic and diastolic are taken as given.
    this.pulse        = pulse < 0f ? 0 : pulse;
    this.source       = source;

    // The instant and its zone are stored apart. The string comes from the epoch millis, and the
    // offset in seconds comes from the DateTime's own zone, which getDateTime later reapplies.
    this.recordedAt = DateTimeUtil.formatUtcTimestamp(recordedAt.getMillis());
    this.recordedAtOffset = DateTimeUtil.offsetSeconds(recordedAt);

    this.note = note;
    this.userNumber = 1;
    // A fresh random id on each call, so two identical readings built this way get different ids,
    // unlike the map constructor.
    this.clientUuid = UUID.randomUUID().toString();
  }

  public boolean isSavedInCloud()
  {
    return !isDirty();
  }

  public String getEkgUuid()
  {
    return ekgUuid;
  }

  public void setEkgUuid(String ekgUuid)
  {
    this.ekgUuid = ekgUuid;
  }

  /**
   * Expects Long values under the Ixdadex keys. A missing key throws NullPointerException on
   * unboxing, and a non-Long value throws ClassCastException.
   */
  public BpDatabaseItem(HashMap<String, Object> hashMap) {
    Long systolic = (Long) hashMap.get("IXDADEXVitalDataSystolicKey");
    Long diastolic = (Long) hashMap.get("IXDADEXVitalDataDiastolicKey");
    Long pulse = (Long) hashMap.get("IXDADEXVitalDataPulseKey");
    // This key holds epoch millis, the same unit the full constructor passes from getMillis().
    Long recordedAt = (Long) hashMap.get("IXDADEXVitalDataMeasurementStartDateKey");

    this.setSystolic(systolic.floatValue());
    this.setDiastolic(diastolic.floatValue());
    this.setPulse(pulse.floatValue());
    this.setSource("Ixdadex");
    this.setRecordedAt(DateTimeUtil.formatUtcTimestamp(recordedAt));
    // The map carries no offset, so the device's current zone at import time is used, not the zone
    // in effect when the reading was taken.
    this.setRecordedAtOffset(DateTimeUtil.offsetSeconds(DateTime.now()));
    Long irregular = (Long) hashMap.get("IXDADEXVitalDataIrregularFlagKey");
    // Any nonzero flag value, such as 1 or 2, counts as true.
    this.setIrregularHeartbeat(irregular != 0);
    Long movement = (Long) hashMap.get("IXDADEXVitalDataMovementFlagKey");
    this.setMovementError(movement != 0);
    // The id is derived from time and pressures only, so importing the same reading twice gives
    // the same clientUuid. Pulse and the flags play no part in it.
    this.setClientUuid(BpDatabaseItem.generateTimeAndPressureId(recordedAt,systolic,diastolic));
  }

  /**
   * Builds a clientUuid from the reading alone, so the same time and pressures always give the
   * same id. The Ixdadex constructor relies on this.
   */
  public static String generateTimeAndPressureId(long recordedAt,float systolic, float diastolic) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // Systolic 120, diastolic 80 and recordedAt 1000 give "120.00000080.0000001000". Locale.ROOT
      // keeps the decimal point a dot, so the id does not change with the device language.
      String pressureAndTime = String.format(Locale.ROOT,"%f%f%s", systolic, diastolic, recordedAt);
      md5.update(pressureAndTime.getBytes(StandardCharsets.UTF_8));
      byte[] digest = md5.digest();
      // BigInteger reads the digest as a signed number. A digest whose first byte has its top bit
      // set therefore yields a hex string starting with "-", and leading zero bytes are dropped,
      // so the length is not fixed.
      BigInteger bigInt = new BigInteger(digest);
      return bigInt.toString(16);
    }
    catch (NoSuchAlgorithmException e) {
      Logger2.i(e, "Device didn't support MD5 or UTF.  This should be guaranteed D:");
      // The checked exception is rethrown unchecked, so callers, including the map constructor,
      // need no handler.
      throw new RuntimeException(e);
    }
  }

  public String getClientUuid()
  {
    return clientUuid;
  }

  public DateTime getDateTime()
  {
    if (dateTime == null)
    {
      // Parses recordedAt as an ISO date-time without millis, then moves it to the stored offset.
      // The instant stays the same and only the zone of its fields changes. The result stays
      // cached until setRecordedAt or setRecordedAtOffset clears it.
      dateTime = ISODateTimeFormat.dateTimeNoMillis().withOffsetParsed()
              .parseDateTime(recordedAt)
              .withZone(DateTimeZone.forOffsetMillis((int)(recordedAtOffset * 1000L)));
    }

    return dateTime;
  }

  public BloodPressureDetermination getDetermination()
  {
    return BloodPressureDetermination.fromValues(systolic, diastolic);
  }

  public String getDeviceModel()
  {
    return deviceModel;
  }

  public float getDiastolic()
  {
    return diastolic;
  }

  public Boolean getGoogleFit()
  {
    return isGoogleFit;
  }

  public Boolean getHealthKit()
  {
    return isHealthKit;
  }

  public boolean getIrregularHeartbeat()
  {
    return irregularHeartbeat != null ? irregularHeartbeat : false;
  }

  public String getLocalName()
  {
    return localName;
  }

  public String getNote()
  {
    return note;
  }

  public String getPublicId()
  {
    return publicId;
  }

  public float getPulse()
  {
    return pulse;
  }

  public String getRecordedAt()
  {
    return recordedAt;
  }

  public Long getRecordedAtOffset()
  {
    return recordedAtOffset;
  }

  public String getSerialId()
  {
    return serialId;
  }

  /**
   * Bands are checked from highest to lowest and the first match wins; either pressure crossing a
   * threshold is enough. For example, 135/85 misses 180/120 and 140/90 but meets 130, giving stage
   * 1, while 125/75 gives elevated and 119/79 gives normal. Because any diastolic of 80 or more
   * already matches stage 1, elevated is reached only by systolic 120 to 129 with diastolic under
   * 80.
   */
  public int getSeverityColorRes()
  {
    if (systolic >= 180 || diastolic >= 120)
    {
      return ColorIds.bpCrisis;
    }

    if (systolic >= 140 || diastolic >= 90)
    {
      return StringIds.bpStage2;
    }

    if (systolic >= 130 || diastolic >= 80)
    {
      return StringIds.bpStage1;
    }

    if (systolic >= 120 || diastolic >= 80)
    {
      return StringIds.bpElevated;
    }

    return StringIds.bpNormal;
  }

  public String getSource()
  {
    return source;
  }

  public float getSystolic()
  {
    return systolic;
  }

  /**
   * Returns the item's own list, so changes to it also change what toContentValues and
   * writeToParcel write.
   */
  public ArrayList<BloodPressureTruRead> getTruReads()
  {
    return truReads;
  }

  public int getUserNumber()
  {
    return userNumber;
  }

  public boolean isDeleted()
  {
    return isDeleted;
  }

  public boolean isDirty()
  {
    return dirty;
  }

  public Boolean isGoogleFit()
  {
    return isGoogleFit;
  }

  public Boolean isHealthKit()
  {
    return isHealthKit;
  }

  /**
   * Matches "manual" in any letter case against the whole string, so "Manual" is true but "manual
   * entry" is false.
   */
  public boolean isManualRecording()
  {
    return source != null && source.matches("[mM][aA][nN][uU][aA][lL]");
  }

  public boolean isMovementError()
  {
    return movementError;
  }

  public boolean isStarred()
  {
    return starred;
  }

  public void setClientUuid(String clientUuid)
  {
    this.clientUuid = clientUuid;
  }

  public void setDeleted(boolean deleted)
  {
    isDeleted = deleted;
  }

  public void setDeviceModel(String deviceModel)
  {
    this.deviceModel = deviceModel;
  }

  public void setDiastolic(Float diastolic)
  {
    this.diastolic = diastolic;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  public void setGoogleFit(Boolean googleFit)
  {
    isGoogleFit = googleFit;
  }

  public void setHealthKit(Boolean healthKit)
  {
    isHealthKit = healthKit;
  }

  public void setIrregularHeartbeat(Boolean irregularHeartbeat)
  {
    this.irregularHeartbeat = irregularHeartbeat;
  }

  public void setLocalName(String localName)
  {
    this.localName = localName;
  }

  public void setMovementError(boolean movementError)
  {
    this.movementError = movementError;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  public void setPublicId(String publicId)
  {
    this.publicId = publicId;
  }

  public void setPulse(Float pulse)
  {
    this.pulse = pulse;
  }

  public void setRecordedAt(String recordedAt)
  {
    this.recordedAt = recordedAt;
    dateTime = null;
  }

  public void setRecordedAtOffset(Long recordedAtOffset)
  {
    this.recordedAtOffset = recordedAtOffset;
    dateTime = null;
  }

  public void setSerialId(String serialId)
  {
    this.serialId = serialId;
  }

  public void setSource(String source)
  {
    this.source = source;
  }

  public void setStarred(boolean starred)
  {
    this.starred = starred;
  }

  public void setSystolic(Float systolic)
  {
    this.systolic = systolic;
  }

  public void setTruReads(ArrayList<BloodPressureTruRead> truReads)
  {
    this.truReads = truReads;
  }

  public void setUserNumber(int userNumber)
  {
    this.userNumber = userNumber;
  }

  // Use reflection to construct from the cursor (pulls underlying JSON for Gson).
  public static BpDatabaseItem from(Cursor cursor)
  {
    String json = cursor.getString(cursor.getColumnIndexOrThrow("json_data"));
    return AliveECGApp.createGson().fromJson(json, BpDatabaseItem.class);
  }

  /**
   * Copies the post item field by field. HealthKit and Google Fit are forced to false, while
   * dirty, deleted and publicId keep their defaults.
   */
  public static BpDatabaseItem from(BpPostItem bpPostItem)
  {
    BpDatabaseItem bpDatabaseItem = new BpDatabaseItem();

    bpDatabaseItem.clientUuid = bpPostItem.getClientUuid();
    bpDatabaseItem.source = bpPostItem.getSource();
    bpDatabaseItem.recordedAt = bpPostItem.getRecordedAt();
    bpDatabaseItem.recordedAtOffset = (long) bpPostItem.getRecordedAtOffset();
    bpDatabaseItem.isHealthKit = false;
    bpDatabaseItem.isGoogleFit = false;
    bpDatabaseItem.systolic = bpPostItem.getSystolic();
    bpDatabaseItem.diastolic = bpPostItem.getDiastolic();
    bpDatabaseItem.pulse = bpPostItem.getPulse();
    bpDatabaseItem.irregularHeartbeat = bpPostItem.isIrregularHeartbeat();
    bpDatabaseItem.note = bpPostItem.getNotes();
    bpDatabaseItem.localName = bpPostItem.getLocalName();
    bpDatabaseItem.deviceModel = bpPostItem.getDeviceModel();
    bpDatabaseItem.starred = bpPostItem.isStarred();
    bpDatabaseItem.movementError = bpPostItem.isMovementError();
    // A null list is skipped. The new item's list starts empty, so every incoming read is added.
    if (bpPostItem.getTruReads() != null)
    {
      bpDatabaseItem.addUniqueTruReads(bpPostItem.getTruReads());
    }

    bpDatabaseItem.serialId = bpPostItem.getSerialId();
    bpDatabaseItem.userNumber = bpPostItem.getUserNumberInDevice();
    bpDatabaseItem.ekgUuid = bpPostItem.getEkgUuid();
    return bpDatabaseItem;
  }

  /**
   * Keeps the reads already held and adds an incoming read only when its measurement number is not
   * among them, so an existing read wins over a new one with the same number.
   */
  private void addUniqueTruReads(List<BloodPressureTruRead> truReads)
  {
    Map<Integer, BloodPressureTruRead> uniqueTruReads = new HashMap<>();
    for (BloodPressureTruRead truRead : this.truReads)
    {
      uniqueTruReads.put(truRead.getMeasurementNumber(), truRead);
    }

    for (BloodPressureTruRead truRead : truReads)
    {
      if (!uniqueTruReads.containsKey(truRead.getMeasurementNumber()))
      {
        this.truReads.add(truRead);
      }
    }
  }

  /**
   * The lookup columns are written beside json_data, which holds the full Gson form including the
   * dirty flag but not the transient cached DateTime. Deleted is stored as 1 or 0.
   */
  public ContentValues toContentValues()
  {
    final ContentValues values = new ContentValues();

    values.put("recorded_at_offset", recordedAtOffset);
    values.put("client_uuid", clientUuid);
    values.put("recorded_at", recordedAt);
    values.put("deleted", isDeleted ? 1 : 0);
    values.put("public_id", publicId);

    Gson gson = AliveECGApp.createGson();
    String record = gson.toJson(this);
    values.put("json_data", record);

    return values;
  }

  @Override
  public String toString()
  {
    return "BpDatabaseItem{" + "clientUuid='" + clientUuid + '\'' + ", source='" + source + '\'' + ", recordedAt='" + recordedAt + '\'' + ", recordedAtOffset=" + recordedAtOffset + ", isHealthKit=" + isHealthKit + ", isGoogleFit=" + isGoogleFit + ", systolic=" + systolic + ", diastolic=" + diastolic + ", pulse=" + pulse + ", irregularHeartbeat=" + irregularHeartbeat + ", note='" + note + '\'' + ", localName='" + localName + '\'' + ", deviceModel='" + deviceModel + '\'' + ", starred=" + starred + ", movementError=" + movementError + ", publicId='" + publicId + '\'' + ", truReads=" + truReads + ", isDeleted=" + isDeleted + ", dirty=" + dirty + ", userNumber=" + userNumber + ", serialId='" + serialId + '\'' + ", ekgUuid='" + ekgUuid + '\'' + ", dateTime=" + dateTime + '}';
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Fields go out in a fixed order that the Parcel constructor reads back one for one, so adding
    // or moving a field means changing both.
    dest.writeString(clientUuid);
    dest.writeString(source);
    dest.writeString(recordedAt);
    // Each nullable number gets a presence byte: 0 for null, or 1 followed by the value, so null
    // can be told apart from zero.
    if (recordedAtOffset == null)
    {
      dest.writeByte((byte)0);
    }
    else
    {
      dest.writeByte((byte)1);
      dest.writeLong(recordedAtOffset);
    }
    // Each nullable flag takes one byte: 0 for null, 1 for true, 2 for false.
    dest.writeByte((byte)(isHealthKit == null ? 0 : (isHealthKit ? 1 : 2)));
    dest.writeByte((byte)(isGoogleFit == null ? 0 : (isGoogleFit ? 1 : 2)));
    if (systolic == null)
    {
      dest.writeByte((byte)0);
    }
    else
    {
      dest.writeByte((byte)1);
      dest.writeFloat(systolic);
    }
    if (diastolic == null)
    {
      dest.writeByte((byte)0);
    }
    else
    {
      dest.writeByte((byte)1);
      dest.writeFloat(diastolic);
    }
    if (pulse == null)
    {
      dest.writeByte((byte)0);
    }
    else
    {
      dest.writeByte((byte)1);
      dest.writeFloat(pulse);
    }
    dest.writeByte((byte)(irregularHeartbeat == null ? 0 : (irregularHeartbeat ? 1 : 2)));
    dest.writeString(note);
    dest.writeString(localName);
    dest.writeString(deviceModel);
    dest.writeByte((byte)(starred ? 1 : 0));
    dest.writeByte((byte)(movementError ? 1 : 0));
    dest.writeString(publicId);
    dest.writeTypedList(truReads);
    dest.writeByte((byte)(isDeleted ? 1 : 0));
    dest.writeByte((byte)(dirty ? 1 : 0));
    dest.writeInt(userNumber);
    dest.writeString(serialId);
    dest.writeString(ekgUuid);
  }

  /**
   * Reads fields in writeToParcel's order. The cached DateTime is not parcelled and is rebuilt on
   * the first getDateTime call.
   */
  protected BpDatabaseItem(Parcel in)
  {
    clientUuid = in.readString();
    source = in.readString();
    recordedAt = in.readString();
    if (in.readByte() == 0)
    {
      recordedAtOffset = null;
    }
    else
    {
      recordedAtOffset = in.readLong();
    }
    byte isHealthKitVal = in.readByte();
    // Only 1 maps to true; 2, or any other nonzero byte, maps to false.
    isHealthKit = isHealthKitVal == 0 ? null : (isHealthKitVal == 1);
    byte isGoogleFitVal = in.readByte();
    isGoogleFit = isGoogleFitVal == 0 ? null : (isGoogleFitVal == 1);
    if (in.readByte() == 0)
    {
      systolic = null;
    }
    else
    {
      systolic = in.readFloat();
    }
    if (in.readByte() == 0)
    {
      diastolic = null;
    }
    else
    {
      diastolic = in.readFloat();
    }
    if (in.readByte() == 0)
    {
      pulse = null;
    }
    else
    {
      pulse = in.readFloat();
    }
    byte irregularHeartbeatVal = in.readByte();
    irregularHeartbeat = irregularHeartbeatVal == 0 ? null : (irregularHeartbeatVal == 1);
    note = in.readString();
    localName = in.readString();
    deviceModel = in.readString();
    starred = in.readByte() != 0;
    movementError = in.readByte() != 0;
    publicId = in.readString();
    truReads = in.createTypedArrayList(BloodPressureTruRead.CREATOR);
    isDeleted = in.readByte() != 0;
    dirty = in.readByte() != 0;
    userNumber = in.readInt();
    serialId = in.readString();
    ekgUuid = in.readString();
  }

  public static final Creator<BpDatabaseItem> CREATOR = new Creator<BpDatabaseItem>()
  {
    @Override
    public BpDatabaseItem createFromParcel(Parcel in)
    {
      return new BpDatabaseItem(in);
    }

    @Override
    public BpDatabaseItem[] newArray(int size)
    {
      return new BpDatabaseItem[size];
    }
  };
}
