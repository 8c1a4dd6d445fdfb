/*
 * A journal list card for one ECG recording, with a title row, rhythm subtitle, BPM and bfx
 * badges, star and share buttons, a six-lead icon and a strip preview. init inflates the layout,
 * looks up every child view and then configures the strip from optional XML attributes. Every
 * setter depends on init having run in the constructor. Callers then fill the card through the
 * setters, which mostly toggle a child's visibility or pass values to the badges, and attach click
 * listeners to the strip, title row, share and star buttons.
 */
package com.evdabex.commonresources.view;

import app.util2.ClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AttrResourceIds;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.EcgStripViewOld;
import com.evdabex.aliveecg.LayoutResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;

import com.evdabex.ecg.record.EcgUtils;
import analytics.ViewUtils;

public class JournalListEcg extends LinearLayout {

    private ViewGroup titleContainer;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView sixLeadIcon;
    private EcgBadge bpmBadge;
    private EcgBadge bfxBadge;
    private View starButton;
    private ImageView starIcon;
    private View shareButton;
    private EcgStripViewOld ecgStrip;

    private String algorithmTag;
    private Drawable algorithmDrawable;
    private boolean sharingAllowed;
    private boolean starred;
    private boolean hasTitle;
    private boolean hasBfx;
    private boolean hasBpm;

    public JournalListEcg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Drawable getAlgorithmDrawable() {
        return algorithmDrawable;
    }

    public String getAlgorithmTag() {
        return algorithmTag;
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(getContext(), LayoutResources.journal_list_ecg, this);
        setBackgroundResource(DrawableResources.journal_list_ecg_background);
        setOrientation(LinearLayout.VERTICAL);

        titleContainer = findViewById(ResourceIds.title_row);
        titleView = findViewById(ResourceIds.title);
        titleView.setTypeface(AliveECGApp.getSemiboldTypeface());
        subtitleView = findViewById(ResourceIds.algo_rhythm);
        subtitleView.setTypeface(AliveECGApp.getBoldTypeface());
        bfxBadge = findViewById(ResourceIds.bfx_badge);
        bpmBadge = findViewById(ResourceIds.bpm_badge);
        starButton = findViewById(ResourceIds.fav_button);
        starIcon = findViewById(ResourceIds.fav_button_icon);
        shareButton = findViewById(ResourceIds.share_button);
        sixLeadIcon = findViewById(ResourceIds.six_lead_icon);
        applyStripAttributes(context, attrs);
    }

    private void applyStripAttributes(Context context, AttributeSet attrs) {
        // The strip is set up as a centred preview without annotations or touch handling, whatever
        // the XML attributes say.
        ecgStrip = findViewById(ResourceIds.ecg_strip_view);
        ecgStrip.setHorizontalScrollBarEnabled(false);
        ecgStrip.setTouchEnabled(false);
        ecgStrip.setOnlyPreview(true);
        ecgStrip.setNeedToBeInCenter(true);
        ecgStrip.setNeedDrawAnnotations(false);
        // Without an AttributeSet, for example when the view is built in code, the strip keeps its
        // own defaults.
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs,
                    AttrResourceIds.ecgStrip,
                    0, 0);
            try {
                // Each strip property is set only when its attribute is present, so the 0
                // fallbacks are never applied and unset properties keep the strip's defaults.
                if (typedArray.hasValue(AttrResourceIds.ecgStripTraceThickness)) {
                    ecgStrip.setTraceThickness(typedArray.getDimension(AttrResourceIds.ecgStripTraceThickness, 0));
                }
                if (typedArray.hasValue(AttrResourceIds.ecgStripTraceColor)) {
                    ecgStrip.setTraceColor(typedArray.getColor(AttrResourceIds.ecgStripTraceColor, 0));
                }
                if (typedArray.hasValue(AttrResourceIds.ecgStripMajorGridColor)) {
                    ecgStrip.setMajorGridColor(typedArray.getColor(AttrResourceIds.ecgStripMajorGridColor, 0));
                }
                if (typedArray.hasValue(AttrResourceIds.ecgStripMinorGridColor)) {
                    ecgStrip.setMinorGridColor(typedArray.getColor(AttrResourceIds.ecgStripMinorGridColor, 0));
                }
                if (typedArray.hasValue(AttrResourceIds.ecgStripBackgroundColor)) {
                    ecgStrip.setBackgroundColor(typedArray.getColor(AttrResourceIds.ecgStripBackgroundColor, 0));
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setBfx(int bfx) {
        bfxBadge.setValue(String.valueOf(bfx));
    }

    public void setBpm(float fBpm) {
        // The badge receives the text from EcgUtils.formatBpm and skips the update when that text
        // is unchanged.
        bpmBadge.setValue(EcgUtils.formatBpm(fBpm));
    }

    public void setHasBfx(boolean hasBfx) {
        this.hasBfx = hasBfx;
        // A missing bfx removes the badge from the layout (gone), while a missing BPM below only
        // hides its badge (invisible) and keeps its space.
        if (hasBfx) {
            ViewUtils.setVisible(bfxBadge);
        } else {
            ViewUtils.setGone(bfxBadge);
        }
    }

    public void setHasBpm(boolean hasBpm) {
        this.hasBpm = hasBpm;
        if (hasBpm) {
            ViewUtils.setVisible(bpmBadge);
        } else {
            ViewUtils.setInvisible(bpmBadge);
        }
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
        if (hasTitle) {
            ViewUtils.setVisible(titleContainer);
            // The provider job text goes through setTitle, so it appears inside the date_journal
            // format string rather than on its own.
            setTitle(getContext().getString(StringResources.provider_job));
        } else {
            ViewUtils.setGone(titleContainer);
        }
    }

    public void setIsSixLead(boolean isSixLead) {

        if (isSixLead) {
            sixLeadIcon.setVisibility(VISIBLE);
        } else {
            sixLeadIcon.setVisibility(GONE);
        }
    }

    public void setOnEcgClickListener(OnClickListener listener) {
        ecgStrip.setOnClickListener(listener);
    }

    public void setOnShareClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setOnStarClickListener(final OnClickListener listener) {
        ClickListener clickListener = new ClickListener() {
            @Override
            public void doClick(View v) {
                // With a null listener a tap neither toggles the star nor notifies anyone.
                if (listener != null) {
                    // The star flips before the listener runs, so the icon already shows the new
                    // state when the listener is called.
                    setStarred(!starred);
                    listener.onClick(v);
                }
            }
        };
        starButton.setOnClickListener(clickListener);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleContainer.setOnClickListener(listener);
    }

    public void setSharingAllowed(boolean sharingAllowed) {
        this.sharingAllowed = sharingAllowed;
        if (sharingAllowed) {
            ViewUtils.setVisible(shareButton);
        } else {
            // Invisible rather than gone, so the button's space stays reserved and the other row
            // items do not shift.
            ViewUtils.setInvisible(shareButton);
        }
    }

    public void setStarred(boolean starred) {
        if (starred)
            starIcon.setImageResource(DrawableResources.ic_star_on);
        else
            starIcon.setImageResource(DrawableResources.ic_star_off);

        // The selected flag follows the image swap, and the stored value is the one the star click
        // listener toggles.
        starIcon.setSelected(starred);
        this.starred = starred;
    }

    public void setTitle(CharSequence title) {
        // Any explicit title also makes the row visible and marks the card as titled, even after
        // an earlier setHasTitle(false).
        hasTitle = true;
        ViewUtils.setVisible(titleContainer);
        ViewUtils.setVisible(titleView);
        // The given text is the argument to the date_journal format string, not the displayed text
        // itself.
        titleView.setText(getContext().getString(StringResources.date_journal, title));
    }

    public void setTitle(int titleResId) {
        // Turns the resource into text and reuses the CharSequence overload, so the same
        // formatting and visibility changes apply.
        setTitle(getContext().getString(titleResId));
    }
}
