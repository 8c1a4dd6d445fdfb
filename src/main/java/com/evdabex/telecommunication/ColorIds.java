/*
 * Holds color identifiers as public static int fields that other classes in this package read and
 * pass to Android color lookups. ConsultationActivity, for example, passes colorTintActive and
 * colorTintInactive to ContextCompat.getColor when it styles toggle buttons. Six fields hold fixed
 * integer literals, and the rest copy the R.color field of the same name when the class is
 * initialized. No field is final, so any code can reassign one, and every later reader then sees
 * the new value.
 */
package com.evdabex.telecommunication;

import com.evdabex.aliveecg.R;

/**
 * Declared final, so it cannot be subclassed. All members are static, so an instance would hold
 * nothing; callers read the fields directly through the class name.
 */
public final class ColorIds {

    /**
     * These four values are plain literals, so no build step ties them to a resource. If one
     * matches no color resource, ContextCompat.getColor throws Resources.NotFoundException when
     * the value is finally looked up.
     */
    public static int colorPrimary = 2131099852;
    public static int colorSecondary = 2131099853;
    public static int colorBorder = 2131099858;
    public static int colorText = 2131099860;

    /**
     * styleToggleButton in ConsultationActivity wraps these two values with
     * ColorStateList.valueOf. Changing either one therefore changes the single tint applied to a
     * toggle button's icon in every view state.
     */
    public static int colorTintActive = 2131099861;
    public static int colorTintInactive = 2131099862;
    /**
     * From here on, each field copies its own R.color entry at class initialization rather than
     * holding a literal. Look-alike pairs such as iconTint and icon_tint, or disabledText and
     * disabled_text, are separate fields, and each reads its own entry.
     */
    public static int azure = R.color.azure;
    public static int badgeAccent = R.color.badgeAccent;
    public static int base_background = R.color.base_background;
    public static int black = R.color.black;
    public static int bpCrisis = R.color.bpCrisis;
    public static int buttonDisabledText = R.color.buttonDisabledText;
    public static int buttonText = R.color.buttonText;
    public static int cancelStrokeColor = R.color.cancelStrokeColor;
    public static int channelIconTint = R.color.channelIconTint;
    public static int chartAxis = R.color.chartAxis;
    public static int chartFill = R.color.chartFill;
    public static int chartHighlight = R.color.chartHighlight;
    public static int chartLine = R.color.chartLine;
    public static int chart_label = R.color.chart_label;
    public static int colorAccent = R.color.colorAccent;
    public static int colorGrey1 = R.color.colorGrey1;
    public static int colorInactive = R.color.colorInactive;
    public static int colorNegativeStroke = R.color.colorNegativeStroke;
    public static int colorRadioButtonOn = R.color.colorRadioButtonOn;
    public static int colorTextDisabled = R.color.colorTextDisabled;
    public static int colorTextEnabled = R.color.colorTextEnabled;
    public static int confirmButtonColor = R.color.confirmButtonColor;
    public static int creditTextColor = R.color.creditTextColor;
    public static int creditsWarning = R.color.creditsWarning;
    public static int defaultHeaderColor = R.color.defaultHeaderColor;
    public static int defaultText = R.color.defaultText;
    public static int disabledColor = R.color.disabledColor;
    public static int disabledIconColor = R.color.disabledIconColor;
    public static int disabledText = R.color.disabledText;
    public static int disabledTextColor = R.color.disabledTextColor;
    public static int disabled_text = R.color.disabled_text;
    public static int dividerColor = R.color.dividerColor;
    public static int easternBlue = R.color.easternBlue;
    public static int enabledColor = R.color.enabledColor;
    public static int errorIconTint = R.color.errorIconTint;
    public static int follow_up_background = R.color.follow_up_background;
    public static int follow_up_text = R.color.follow_up_text;
    public static int healthKitTextColor = R.color.healthKitTextColor;
    public static int helpTextColor = R.color.helpTextColor;
    public static int iconTint = R.color.iconTint;
    public static int icon_tint = R.color.icon_tint;
    public static int item_selected = R.color.item_selected;
    public static int item_unselected = R.color.item_unselected;
    public static int kardia_care_accent = R.color.kardia_care_accent;
    public static int lightBlue = R.color.lightBlue;
    public static int linkColor = R.color.linkColor;
    public static int linkHighlight = R.color.linkHighlight;
    public static int lockSlotErrorTint = R.color.lockSlotErrorTint;
    public static int normalLabel = R.color.normalLabel;
    public static int notificationIconTint = R.color.notificationIconTint;
    public static int physicianMissedTint = R.color.physicianMissedTint;
    public static int primary = R.color.primary;
    public static int primaryButtonColor = R.color.primaryButtonColor;
    public static int primaryButtonTextColor = R.color.primaryButtonTextColor;
    public static int primary_accent = R.color.primary_accent;
    public static int primary_text = R.color.primary_text;
    public static int renewalButtonTint = R.color.renewalButtonTint;
    public static int secondaryStrokeColor = R.color.secondaryStrokeColor;
    public static int secondary_bg = R.color.secondary_bg;
    public static int selectedColor = R.color.selectedColor;
    public static int shadow = R.color.shadow;
    public static int statusColor = R.color.statusColor;
    public static int streakBaseColor = R.color.streakBaseColor;
    public static int tkBlue = R.color.tkBlue;
    public static int tourButtonText = R.color.tourButtonText;
    public static int tourButtonTextDisabled = R.color.tourButtonTextDisabled;
    public static int trendsMonthLine = R.color.trendsMonthLine;
    public static int unselectedColor = R.color.unselectedColor;
    public static int warningBackground = R.color.warningBackground;
    public static int warningColor = R.color.warningColor;
}
