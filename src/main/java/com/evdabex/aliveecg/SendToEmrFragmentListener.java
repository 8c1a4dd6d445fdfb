/*
 * Declares one callback that is handed a SendToEmrDialogFragment instance.
 */
package com.evdabex.aliveecg;

public interface SendToEmrFragmentListener
{
  public void onSendDialogReady(SendToEmrDialogFragment dialog);
}
