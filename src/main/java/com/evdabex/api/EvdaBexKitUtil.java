/*
 * Static helpers turn a recording result (EvdaBexEcg) into a KardiaEcgEntity, copying device
 * details, the evaluation and recording metadata, and pass that entity to EcgWebEntityMapper to
 * get the web form. The determination goes through the InternalRecordApiUtil singleton, so one of
 * the kits must have set it up first. The class cannot be instantiated.
 */
package com.evdabex.api;

import com.evdabex.pro.EcgWebEntity;
import com.evdabex.pro.KardiaEcgEntity;
import com.evdabex.pro.EcgWebEntityMapper;

import logging.Logger2;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import device.RecordingDevice;

/**
 * Utilities to aid in developing EvdaBex SDK applications.
 */
public class EvdaBexKitUtil
{
  /** The constant {@value} specifies the metadata name for the team id. */
  public static final String ECG_METADATA_TEAM_ID = "itemId";
  /** The constant {@value} specifies the metadata name for the patient MRN. */
  public static final String ECG_METADATA_PATIENT_MRN = "participantId";

  private EvdaBexKitUtil()
  {
    // Throwing makes even a reflective construction fail.
    throw new UnsupportedOperationException("No Instances");
  }

  /**
   * Create a {@link KardiaEcgEntity} from an {@link EvdaBexEcg} recording result.
   *
   *
   * @param result the {@link EvdaBexEcg} that has ECG data from a recording.
   * @return the KardiaEcgEntity a web entity of an ECG.
   */
  public static KardiaEcgEntity entityFromRecordResult(EvdaBexEcg result)
  {
    Logger2.debug("kai EvdaBexEcg from %s", result);

    KardiaEcgEntity entity = new KardiaEcgEntity();

    RecordingDevice recordingDevice = new RecordingDevice();
    // The device info is read field by field, so a null device info throws here, before any device
    // field is set.
    recordingDevice.setBatteryLevel(result.getDeviceInfo().getBatteryLevel());
    recordingDevice.setFirmwareVersion(result.getDeviceInfo().getFirmwareVersion());
    recordingDevice.setHardwareVersion(result.getDeviceInfo().getHardwareVersion());
    recordingDevice.setSerialNumber(result.getDeviceInfo().getSerialNumber());
    EvdaBexDevice device = result.getDeviceInfo().getDevice();
    // KARDIA_CARD and UNSPECIFIED leave the device type unset. A null device throws from the
    // switch.
    switch (device) {
      case KARDIA_CARD:
        break;
      case KARDIA_MOBILE:
        recordingDevice.setDeviceType(RecordingDevice.RecordingDeviceType.KARDIA_MOBILE);
        break;
      case KARDIA_BAND:
        recordingDevice.setDeviceType(RecordingDevice.RecordingDeviceType.KARDIA_BAND);
        break;
      case TRIANGLE:
        recordingDevice.setDeviceType(RecordingDevice.RecordingDeviceType.TRIANGLE);
        break;
      case IXDADEX_COMPLETE:
        recordingDevice.setDeviceType(RecordingDevice.RecordingDeviceType.IXDADEX_COMPLETE);
        break;
      case UNSPECIFIED:
        break;
    }
    entity.setRecordingDevice(recordingDevice);



    String determination = result.getEcgEvaluation().getDetermination();
    InternalRecordApiUtil instance = InternalRecordApiUtil.getInstance();
    // The raw determination string is turned into the internal form, and that result's toString()
    // is what gets stored.
    String stringDetermination = instance.internalDetermination(determination).toString();
    entity.setFinalDetermination(stringDetermination);
    entity.setAlgorithmVersion(result.getEcgEvaluation().getKardiaAiVersion());
    entity.setSourceName(result.getEcgEvaluation().getAlgorithmPackage());
    entity.setInverted(result.getEcgEvaluation().isInverted());
    Float averageHeartRate = result.getEcgEvaluation().getAverageHeartRate();
    // A missing average heart rate is stored as 0.
    entity.setAverageHeartRate(averageHeartRate != null ? averageHeartRate : 0f);
    entity.setLocalId(result.getUuid());
    // Recording time is taken as epoch milliseconds and set in UTC.
    entity.setRecordedAt(new DateTime(result.getRecordedAtMs(), DateTimeZone.UTC));
    // The record is marked six-lead only when the lead configuration is exactly SIX.
    entity.setSixLead(result.getRecordingConfiguration().getLeads() == LeadConfiguration.SIX);
    return entity;
  }

  public static EcgWebEntity loadWebEntity(KardiaEcgEntity kardiaEcgEntity) throws IOException {
    // IOException from the mapper goes to the caller.
    return EcgWebEntityMapper.toWebEntity(kardiaEcgEntity);
  }

}
