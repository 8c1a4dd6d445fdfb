/*
 * A bottom sheet with a close icon, a tappable row, an action button and a badge that is shown
 * only for basic users. The row and the button each pass the tapped view to the listener given
 * through the matching setter and then dismiss the sheet. The close icon only dismisses. Listeners
 * are read at tap time, so the setters may be called before or after onCreateView.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.evdabex.telekardia.utils.AppUtils;
import app.util2.ClickListener;

public class ActionSheetFragment extends BottomSheetDialogFragment {
    ImageView closeButton;
    RelativeLayout primaryRow;
    ImageView badge;
    Button actionButton;
    private View.OnClickListener rowClickListener;
    private View.OnClickListener buttonClickListener;

    /**
     * Builds the sheet with no arguments, so callers attach the row and button listeners through
     * the setters afterwards.
     */
    public static ActionSheetFragment newInstance() {
        ActionSheetFragment fragment = new ActionSheetFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.actionSheetLayout, container, false);
        closeButton = (ImageView) view.findViewById(ResourceIds.actionSheetClose);
        primaryRow = (RelativeLayout) view.findViewById(ResourceIds.actionSheetRow);
        badge = (ImageView) view.findViewById(ResourceIds.actionSheetBadge);
        actionButton = (Button) view.findViewById(ResourceIds.actionSheetButton);

        // The badge is decided again each time the view is created. GONE rather than INVISIBLE
        // means it takes no room in the layout.
        if (AppUtils.isBasicUser()) {
            badge.setImageResource(DrawableResources.actionSheetBadgeIcon);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }


        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                dismiss();
            }
        });

        primaryRow.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // With no row listener set, a tap only dismisses the sheet. Otherwise the listener
                // runs first and receives the tapped row view.
                if (rowClickListener != null) {
                    rowClickListener.onClick(v);
                }

                dismiss();
            }
        });

        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }

                dismiss();
            }
        });


        return view;
    }


    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }


    public void setRowClickListener(View.OnClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }
}
