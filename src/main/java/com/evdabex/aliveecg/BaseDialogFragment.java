/*
 * Empty dialog fragment base that the app's dialogs, such as EmailEntryDialogFragment, extend.
 */
package com.evdabex.aliveecg;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

}
