package com.evdabex.ecg.record;

/**
 * The types of records.
 */
public enum RecordType {
	/**
	 * ordinal() runs from 0 for NORMAL to 3 for BLOOD_PRESSURE.
	 */
	NORMAL,
	RESTING_HEART_RATE,
	WEIGHT,
	BLOOD_PRESSURE;
}
