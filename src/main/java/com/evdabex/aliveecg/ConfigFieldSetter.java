/*
 * Stores the given data-access facade into the ecgRecordStore field of a SendToEmrDialogFragment.
 */
package com.evdabex.aliveecg;

import app.database.wrapper.AliveDaoFacade;

public final class ConfigFieldSetter {
	public static void setConfigValue(final SendToEmrDialogFragment instance, final AliveDaoFacade value) {
		instance.ecgRecordStore = value;
	}
}
