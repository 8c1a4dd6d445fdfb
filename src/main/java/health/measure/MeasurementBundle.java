package health.measure;

import java.util.Calendar;

import app.debuglog.DateUtil;

/**
 * One measurement read from the library bundle. Dates are epoch milliseconds; the start and end
 * dates arrive as 14-digit yyyyMMddHHmmss text in the record's time zone, and "0" means none.
 * startTime and dividedInterval are set only on the divided records that follow a measurement.
 */
public class MeasurementBundle {
    private Calendar communicationTime;
    private String serialId;
    private String timezone;
    private int userId;
    private int indexId;
    private String measureDate;
    private long startDateUtc;
    private long startTime;
    private long endDateUtc;
    private long endTime;
    private int sequenceNo;
    private int segmentState;
    private long measurementValue;
    private int exponent;
    private int unit;
    private int deviceType;
    private int dividedInterval;
    private String details;
    private long timestamp;
    private int equipmentId;

    /**
     * Sets the start from the date text, in the time zone set before; false when it is no date.
     */
    public boolean setStartDate(String date) {
        if (date.equals("0")) {
            return true;
        }
        Calendar calendar = DateUtil.parseCalendarInTimeZone(date, timezone);
        if (calendar == null) {
            return false;
        }
        measureDate = date;
        startDateUtc = DateUtil.getTimeInMillisTruncated(calendar);
        return true;
    }

    public boolean setEndDate(String date) {
        if (date.equals("0")) {
            return true;
        }
        Calendar calendar = DateUtil.parseCalendarInTimeZone(date, timezone);
        if (calendar == null) {
            return false;
        }
        endDateUtc = DateUtil.getTimeInMillisTruncated(calendar);
        endTime = endDateUtc;
        return true;
    }

    public Calendar getCommunicationTime() {
        return communicationTime;
    }

    public void setCommunicationTime(Calendar communicationTime) {
        this.communicationTime = communicationTime;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIndexId() {
        return indexId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public String getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    public long getStartDateUtc() {
        return startDateUtc;
    }

    public void setStartDateUtc(long startDateUtc) {
        this.startDateUtc = startDateUtc;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndDateUtc() {
        return endDateUtc;
    }

    public void setEndDateUtc(long endDateUtc) {
        this.endDateUtc = endDateUtc;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setSegmentState(int segmentState) {
        this.segmentState = segmentState;
    }

    public long getValue() {
        return measurementValue;
    }

    public void setMeasurementValue(long measurementValue) {
        this.measurementValue = measurementValue;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDividedInterval() {
        return dividedInterval;
    }

    public void setDividedInterval(int dividedInterval) {
        this.dividedInterval = dividedInterval;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }
}
