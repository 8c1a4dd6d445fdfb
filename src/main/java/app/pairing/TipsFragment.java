/*
 * A tips step that renders three HTML text views with inline icons. An image getter maps the
 * source names clock, transfer and bluetooth to drawables sized 22dp square. The primary button
 * advances to the blood-pressure pairing screen on the dialog's back stack, and the secondary
 * button dismisses the dialog.
 */
package app.pairing;

import com.evdabex.telekardia.utils.AppUtils;
import app.util2.ClickListener;
import logging.Logger2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.presenter.bp.BpPairFragment;

public class TipsFragment extends PairingDialogFragment.StepFragment {
    /**
     * Built in the constructor but only calls loadImage when HTML is parsed in onCreateView, when
     * the fragment is attached and getActivity and getResources work.
     */
    private final Html.ImageGetter imageGetter;

    public TipsFragment() {
        this.imageGetter = source -> loadImage(source);
    }

    private Drawable loadImage(String source) {
        Logger2.d("imageGetter: Getting image: %s", source);

        // Recomputed on each call; the float pixel value is truncated toward zero by the cast.
        int drawableSize = (int) AppUtils.dpToPx(22.0F, getActivity());

        if (source.equals("clock")) {
            Drawable drawableFrom = getResources().getDrawable(DrawableResources.clockIcon);
            // Bounds are required for an inline image span to take up space; each icon is a square
            // of the same size.
            drawableFrom.setBounds(0, 0, drawableSize, drawableSize);
            return drawableFrom;
        }

        if (source.equals("transfer")) {
            Drawable drawableFrom = getResources().getDrawable(DrawableResources.transferIcon);
            drawableFrom.setBounds(0, 0, drawableSize, drawableSize);
            return drawableFrom;
        }

        if (source.equals("bluetooth")) {
            Drawable drawableFrom = getResources().getDrawable(DrawableResources.bluetoothIcon);
            drawableFrom.setBounds(0, 0, drawableSize, drawableSize);
            return drawableFrom;
        }

        // Unknown source names get no drawable from here.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.layoutTips, container, false);

        TextView text1View = v.findViewById(ResourceIds.tipsText1Id);
        TextView text2View = v.findViewById(ResourceIds.tipsText2Id);
        TextView text3View = v.findViewById(ResourceIds.tipsText3Id);

        // Each view gets its HTML rendered with the getter, so icons are resolved during view
        // creation.
        AppUtils.setHtmlWithImages(text1View, imageGetter);
        AppUtils.setHtmlWithImages(text2View, imageGetter);
        AppUtils.setHtmlWithImages(text3View, imageGetter);

        return v;
    }

    @Override
    public void configureButtons(final PairingDialogFragment dialog, TextView primaryText, TextView secondaryText) {
        primaryText.setVisibility(View.VISIBLE);
        primaryText.setText(StringResources.tipsPairLabel);
        primaryText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // The dialog's child manager is used so back press in the dialog returns from the
                // pairing screen to tips.
                FragmentTransaction transaction = dialog.getChildFragmentManager().beginTransaction();
                PairingDialogFragment.applyFadeTransition(transaction);
                transaction.replace(PairingDialogFragment.containerId, new BpPairFragment()).addToBackStack(null);
                transaction.commit();
            }
        });

        secondaryText.setVisibility(View.VISIBLE);
        secondaryText.setText(StringResources.dismissLabel);
        secondaryText.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
