/*
 * A frameless dialog fragment with a single button: a tap passes the view to the listener given
 * through setClickListener, if there is one, and then dismisses the dialog. The listener field is
 * read at tap time, so it can be set before or after the view is inflated.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.ThemeStyleIds;

import app.util2.ClickListener;

public class ActionDialogFragment2 extends DialogFragment {

    private View.OnClickListener clickListener;

    public ActionDialogFragment2() {

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ThemeStyleIds.actionDialogTheme);

        // setRetainInstance keeps this instance across activity recreation, so the listener field
        // survives a rotation instead of coming back as null.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.actionDialogLayout, container, false);
        view.findViewById(ResourceIds.actionDialogButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });

        return view;
    }
}
