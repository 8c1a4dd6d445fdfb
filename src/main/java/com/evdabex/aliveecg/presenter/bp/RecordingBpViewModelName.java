/*
 * Supplies a fixed, fully qualified view-model class name as a string.
 */
package com.evdabex.aliveecg.presenter.bp;

public final class RecordingBpViewModelName
{
	public static String getViewModelClassName()
	{
		return "com.evdabex.aliveecg.presenter.bp.RecordingBPViewModel";
	}
}
