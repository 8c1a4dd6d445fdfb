/*
 * A vertical badge that shows a bold value above a regular-weight title, with an icon and a spacer
 * whose width sets the gap after the icon. At construction it inflates its child layout and reads
 * the value, title, icon, icon margin and text color from XML attributes. It then pushes each of
 * these through its setter so the child views reflect them. Only setValue is public, so the value
 * is the one part callers can change afterwards.
 */
package com.evdabex.commonresources.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AttrResourceIds;
import com.evdabex.aliveecg.LayoutResources;
import com.evdabex.aliveecg.ResourceIds;

public class EcgBadge extends LinearLayout {

    private View iconSpacer;
    private TextView titleView;
    private ImageView iconView;
    private TextView valueView;
    private String value;
    private String title;
    private int iconRightMargin;
    private Drawable icon;
    private int textColor;

    public EcgBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void initViews() {
        View.inflate(getContext(), LayoutResources.ecg_badge, this);

        setOrientation(LinearLayout.VERTICAL);

        valueView = findViewById(ResourceIds.value);
        valueView.setTypeface(AliveECGApp.getBoldTypeface());

        titleView = findViewById(ResourceIds.title);
        titleView.setTypeface(AliveECGApp.getRegularTypeface());

        iconView = findViewById(ResourceIds.icon);
        iconSpacer = findViewById(ResourceIds.icon_spacer);
    }


    private void readAttributes(Context context, AttributeSet attrs) {

        // The views must exist before the setters below run, since each setter writes into a child
        // view.
        initViews();

        // Load attributes
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                AttrResourceIds.ecgBadge,
                0, 0);

        try {

            // Fetch all attributes.
            this.value = typedArray.getString(AttrResourceIds.ecgBadgeValue);
            this.title = typedArray.getString(AttrResourceIds.ecgBadgeTitle);
            this.icon = typedArray.getDrawable(AttrResourceIds.ecgBadgeIcon);
            // getDimension returns pixels as a float and the cast truncates it, so 7.6 becomes 7;
            // an absent attribute gives 0.
            this.iconRightMargin = (int) typedArray.getDimension(AttrResourceIds.ecgBadgeIconRightMargin, 0);
            // Text falls back to black when no color attribute is set.
            this.textColor = typedArray.getColor(AttrResourceIds.ecgBadgeTextColor, Color.BLACK);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        // Apply attributes for the first time
        setValue(this.value);
        setTitle(this.title);
        setIcon(this.icon);
        setIconRightMargin(iconRightMargin);
        setTextColor(textColor);
    }


    private void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconView.setImageDrawable(this.icon);
        invalidate();
    }

    private void setIconRightMargin(int iconRightMargin) {
        this.iconRightMargin = iconRightMargin;
        // The width is written into the spacer's existing layout params, so the margin is simply
        // the spacer's width in pixels.
        iconSpacer.getLayoutParams().width = this.iconRightMargin;
        invalidate();
    }

    private void setTextColor(int textColor) {
        this.textColor = textColor;
        this.valueView.setTextColor(textColor);
        this.titleView.setTextColor(this.textColor);
        invalidate();
    }

    private void setTitle(String title) {
        // TextUtils.equals compares contents and treats two nulls as equal, so setting the same
        // text again skips both the update and the redraw.
        if (!TextUtils.equals(titleView.getText(), title)) {
            this.title = title;
            this.titleView.setText(title);
            invalidate();
        }
    }

    public void setValue(String value) {
        if (!TextUtils.equals(valueView.getText(), value)) {
            this.value = value;
            this.valueView.setText(value);
            invalidate();
        }
    }
}
