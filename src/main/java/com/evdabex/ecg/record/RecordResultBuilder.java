package com.evdabex.ecg.record;

import com.evdabex.ai.AlgorithmUtils;
import com.evdabex.ai.ClassifierData;
import com.evdabex.ai.EvaluationResult;
import com.evdabex.api.EvdaBexDevice;
import com.evdabex.api.EvdaBexEcg;
import com.evdabex.api.LeadConfiguration;
import com.evdabex.api.RecordingConfiguration;

import device.DeviceType;
import device.LeadsConfig;
import device.RecordingDevice;

/**
 * Turns a finished recording and its analysis into the EvdaBexEcg handed to the record screen's
 * host.
 */
public class RecordResultBuilder {

    private final RecordEkgConfig recordConfig;

    public RecordResultBuilder(RecordEkgConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public EvdaBexEcg build(RecordResult result, EvaluationResult evaluation, RecordingSettings settings,
                            RecordingConfig config) {
        RecordingConfiguration configuration = new RecordingConfiguration();
        configuration.setDevice(externalDevice(config.selectedDevice));
        configuration.setLeads(externalLeads(config.deviceLeads));
        configuration.setMaxDurationSeconds(settings.maxRecDurationMs / 1000);
        configuration.setMainsFrequency(settings.mainsFrequency == com.evdabex.ecgcore.MainsFrequency.MAINS_60_HZ
                ? RecordingConfiguration.MAINS_FREQUENCY_60Hz : RecordingConfiguration.MAINS_FREQUENCY_50Hz);
        configuration.setDeviceList(recordConfig.getDeviceNames());

        RecordingDevice device = result.getRecordingDeviceData();
        EvdaBexEcg.DeviceInfo deviceInfo = device == null
                ? new EvdaBexEcg.DeviceInfo(externalDevice(config.selectedDevice), 0, null, null, null)
                : new EvdaBexEcg.DeviceInfo(externalDevice(config.selectedDevice), device.getBatteryLevel(),
                        device.getFirmwareVersion(), device.getHardwareVersion(), device.getSerialNumber());

        EvdaBexEcg.EcgEvaluation ecgEvaluation = null;
        if (evaluation != null) {
            ClassifierData classifierData = evaluation.getData(ClassifierData.class);
            String version = null;
            boolean inverted = false;
            if (classifierData != null) {
                version = classifierData.getKardiaAiVersionMajor() + "." + classifierData.getKardiaAiVersionMinor()
                        + "." + classifierData.getKardiaAiVersionRev();
                inverted = Boolean.TRUE.equals(classifierData.getInverted());
            }
            ecgEvaluation = new EvdaBexEcg.EcgEvaluation(
                    evaluation.finalDetermination != null ? evaluation.finalDetermination.getSerializedName() : null,
                    version,
                    version != null ? AlgorithmUtils.algorithmVersionOf(version) : null,
                    inverted,
                    evaluation.averageHeartRate);
        }
        return new EvdaBexEcg(result.getLocalRecordingId(), result.getDateTimeUtcMillis(), result.getTimezoneOffset(),
                configuration, deviceInfo, ecgEvaluation);
    }

    public LeadConfiguration externalLeads(LeadsConfig leads) {
        return leads == LeadsConfig.SIX ? LeadConfiguration.SIX : LeadConfiguration.SINGLE;
    }

    private static EvdaBexDevice externalDevice(DeviceType type) {
        if (type == null) {
            return EvdaBexDevice.UNSPECIFIED;
        }
        switch (type) {
            case KDM:
                return EvdaBexDevice.KARDIA_MOBILE;
            case TRIANGLE:
                return EvdaBexDevice.TRIANGLE;
            case CARD:
                return EvdaBexDevice.KARDIA_CARD;
            case SAKURA_ONE:
                return EvdaBexDevice.IXDADEX_COMPLETE;
            default:
                return EvdaBexDevice.UNSPECIFIED;
        }
    }
}
