/*
 * Holds the arguments of a record-delete dialog action and hands them to
 * RecordDialogHost.deleteRecord when a dialog button is clicked. The listener itself does no
 * deleting and keeps no state beyond what the constructor stores.
 */
package com.evdabex.ecg.record;

import android.content.DialogInterface;

import com.evdabex.api.EvdaBexEcg;

import java.io.File;
import java.util.List;

public final class RecordDeleteClickListener implements DialogInterface.OnClickListener {
  /**
   * All fields are public final and set once in the constructor, so every click passes the same
   * values.
   */
  public final RecordDialogHost host;
  public final EvdaBexEcg evdaBexEcg;
  public final RecordDialogHost.Callback callback;
  public final File file;
  public final String firstString;
  public final String secondString;
  public final String thirdString;
  public final String fourthString;
  public final List firstList;
  public final List secondList;
  public final List thirdList;
  public final boolean firstFlag;
  public final boolean secondFlag;

  // recordOption and recordOptionExtra are not kept; null is passed in their place on click.
  public RecordDeleteClickListener(RecordDialogHost recordDialogHost, EvdaBexEcg evdaBexEcg, RecordDialogHost.Callback callback, File file, String firstString, RecordDialogHost.RecordOption recordOption, String secondString, String thirdString, String fourthString, List firstList, List secondList, List thirdList, boolean firstFlag, boolean secondFlag, RecordDialogHost.RecordOptionExtra recordOptionExtra) {
    this.host = recordDialogHost;
    this.evdaBexEcg = evdaBexEcg;
    this.callback = callback;
    this.file = file;
    this.firstString = firstString;
    this.secondString = secondString;
    this.thirdString = thirdString;
    this.fourthString = fourthString;
    this.firstList = firstList;
    this.secondList = secondList;
    this.thirdList = thirdList;
    this.firstFlag = firstFlag;
    this.secondFlag = secondFlag;
  }

  /**
   * Also passes the dialog and the button index i that Android reports, such as
   * DialogInterface.BUTTON_POSITIVE, so deleteRecord can tell which button fired. The argument
   * order must match deleteRecord's parameters if that signature changes.
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    RecordDialogHost.deleteRecord(this.host, this.evdaBexEcg, this.callback, this.file, this.firstString, null, this.secondString, this.thirdString, this.fourthString, this.firstList, this.secondList, this.thirdList, this.firstFlag, this.secondFlag, null, dialogInterface, i);
  }
}
