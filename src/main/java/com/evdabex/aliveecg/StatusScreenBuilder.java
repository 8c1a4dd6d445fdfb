/*
 * Turns a JSON description of a status screen into a list of inflated views and places them in a
 * container. loadStatusScreen picks one named array out of the "statusScreens" object and hands it
 * to replaceViews. replaceViews clears the container, asks buildViews for the views, and adds them
 * in array order. Each array entry is a JSON object whose first recognised key chooses a heading,
 * body text, picture or bundled graphic, styled for dark or light mode.
 */
package com.evdabex.aliveecg;

import com.evdabex.telecommunication.ColorIds;
import resources.TextStyles;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the target container and theme settings so the same screen description can be rendered
 * repeatedly into one container.
 */
public class StatusScreenBuilder {

    /**
     * A compile-time false flag, so the picture URL debug log in buildViews is skipped.
     */
    private static final boolean logPicUrls = false;

    private final ViewGroup container;
    private final Activity activity;
    /**
     * Chooses the dark or light text style for every text segment, and whether bundled icons get
     * the light-mode tint.
     */
    private final boolean darkMode;
    /**
     * The constructor sets this to false, so none of the setMargins branches in buildViews run.
     */
    private final boolean horizontalMargins;

    public StatusScreenBuilder(Activity activity, ViewGroup container, boolean darkMode) {
        this.container = container;
        this.activity = activity;
        this.darkMode = darkMode;
        horizontalMargins = false;
    }

    /**
     * Returns one view per recognised entry, in array order. Keys are tested in the order h1, h2,
     * h3, b, bb, pic, pic_bundled, so {"h1":"A","b":"B"} yields only an H1 view, and an entry with
     * none of these keys yields nothing. Every entry must be a JSON object and status must be
     * non-null, otherwise this throws.
     */
    public View[] buildViews(JSONArray status, ViewGroup rootContainer) {

        List<View> views = new ArrayList<>();

        Context context = rootContainer.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // horizontal margin for text views
        int padding = (int) AppUtils.dpToPx(16.0F, context);

        for (int i = 0; i < status.length(); i++) {
            JSONObject segment = status.optJSONObject(i);

            if (segment.has("h1")) {

                String segmentText = segment.optString("h1");
                // Inflating against rootContainer with attachToRoot false gives the view layout
                // params generated by that parent without adding it. Attaching is left to
                // replaceViews.
                View newView = inflater.inflate(LayoutIds2.statusH1, rootContainer, false);

                TextView overflowBlock = newView.findViewById(ResourceIds.h1Text);
                overflowBlock.setText(segmentText);
                overflowBlock.setTextAppearance(context, darkMode ? TextStyles.h1Dark : TextStyles.h1Light);

                // Set size and margins
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                if (lps==null) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    // When params exist, this edits the view's own params object in place, so the
                    // wrap-content size applies without calling setLayoutParams.
                    lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                if (horizontalMargins)
                    lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                views.add(newView);

            } else if (segment.has("h2")) {

                String segmentText = segment.optString("h2");
                View newView = inflater.inflate(LayoutIds2.statusH2, rootContainer, false);

                TextView overflowBlock = newView.findViewById(ResourceIds.h2Text);
                overflowBlock.setText(segmentText);
                overflowBlock.setTextAppearance(context, darkMode ? TextStyles.h2Dark : TextStyles.h2Light);

                // Set size and margins
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                if (lps==null) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                if (horizontalMargins)
                    lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                views.add(newView);

            } else if (segment.has("h3")) {

                String segmentText = segment.optString("h3");
                View newView = inflater.inflate(LayoutIds2.statusH3, rootContainer, false);

                TextView overflowBlock = newView.findViewById(ResourceIds.h3Text);
                overflowBlock.setText(segmentText);
                overflowBlock.setTextAppearance(context, darkMode ? TextStyles.h3Dark : TextStyles.h3Light);

                // Set size and margins
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                if (lps==null) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                if (horizontalMargins)
                    lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                views.add(newView);

            } else if (segment.has("b")) {

                // Plain body text uses the shared body layout with the regular body style. The bb
                // branch reuses the same layout with a bold style.
                String segmentText = segment.optString("b");
                View newView = inflater.inflate(LayoutIds2.statusBody, rootContainer, false);

                TextView overflowBlock = newView.findViewById(ResourceIds.bodyText);

                if (overflowBlock==null)
                    overflowBlock = newView.findViewById(ResourceIds.bodyText);

                overflowBlock.setText(segmentText);
                overflowBlock.setTextAppearance(context, darkMode ? TextStyles.bodyDark : TextStyles.bodyLight);

                // Set size and margins
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                if (lps==null) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                if (horizontalMargins)
                    lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                views.add(newView);

            } else if (segment.has("bb")) {

                String segmentText = segment.optString("bb");
                // Same body layout as the b branch, but with the bold body style, and the view is
                // added to the list before its params are adjusted.
                View newView = inflater.inflate(LayoutIds2.statusBody, rootContainer, false);

                TextView overflowBlock = newView.findViewById(ResourceIds.bodyText);

                if (overflowBlock==null)
                    overflowBlock = newView.findViewById(ResourceIds.bodyText);

                overflowBlock.setText(segmentText);
                overflowBlock.setTextAppearance(context, darkMode ? TextStyles.boldBodyDark : TextStyles.boldBodyLight);

                views.add(newView);

                // Set size and margins
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                if (lps==null) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    lps.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }

                if (horizontalMargins)
                    lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                // Setting the params explicitly makes the freshly built params take effect in the
                // case where inflation left the view with none.
                newView.setLayoutParams(lps);

            } else if (segment.has("pic")) {

                // The value is treated as an image URI string.
                String segmentText = segment.optString("pic");
                View newView = inflater.inflate(LayoutIds2.statusPic, rootContainer, false);

                ImageView image = newView.findViewById(ResourceIds.picImage);

                if (logPicUrls)
                    Logger2.debug("Pic URL is %s", segmentText);
                // An empty or missing URL is reported to Crashlytics as a non-fatal exception. The
                // picture view is still added, without an image.
                if (!AppUtils.isNullOrEmpty(segmentText)) {
                    image.setImageURI(Uri.parse(segmentText));
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("Expected valid pic URL. Got " + segmentText));
                }

                views.add(newView);

            } else if (segment.has("pic_bundled")) {

                String segmentText = segment.optString("pic_bundled");
                View newView = inflater.inflate(LayoutIds2.statusPicBundled, rootContainer, false);

                ImageView image = newView.findViewById(ResourceIds.bundledImage);

                // The value names a bundled graphic. Unrecognised names still add the inflated
                // view, with no image set.
                if ("heart".equals(segmentText)) {

                    // Full-width line, 2dp high
                    LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) newView.getLayoutParams();
                    // The "heart" graphic becomes a full-width horizontal rule 2dp high, for
                    // example 6px at density 3. The cast truncates fractional pixels.
                    if (lps == null) {
                        lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(2.0F, context));
                    } else {
                        lps.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        lps.height = (int) AppUtils.dpToPx(2.0F, context);
                    }

                    if (horizontalMargins)
                        lps.setMargins(padding, lps.topMargin, padding, lps.bottomMargin);

                    newView.setLayoutParams(lps);

                    // The rule is drawn by the background colour alone; the ImageView in this
                    // layout gets no image.
                    newView.setBackgroundColor(context.getResources().getColor(ColorIds.dividerColor));

                } else if ("insights".equals(segmentText)) {

                    Drawable drawable = image.getContext().getResources().getDrawable(DrawableResources.insightsIcon);

                    // Light mode wraps the drawable with DrawableCompat so the icon tint can be
                    // applied; dark mode keeps the drawable's own colours.
                    if (!darkMode) {
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, image.getContext().getResources().getColor(ColorIds.iconTint));

                    }

                    image.setImageDrawable(drawable);


                } else if ("journal".equals(segmentText)) {

                    Drawable drawable = image.getContext().getResources().getDrawable(DrawableResources.journalIcon);

                    if (!darkMode) {
                        drawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(drawable, image.getContext().getResources().getColor(ColorIds.iconTint));
                    }

                    image.setImageDrawable(drawable);

                } else if ("premium_heart".equals(segmentText)) {

                    // The premium heart is shown untinted in both modes.
                    image.setImageResource(DrawableResources.premiumHeartIcon);
                }

                views.add(newView);

            }
        }

        // A fresh array sized to the list is filled in order, so callers see views in JSON order.
        return views.toArray(new View[views.size()]);
    }

    /**
     * On success the container shows the named screen. A missing screenName makes optJSONArray
     * return null, which fails inside replaceViews after the container was cleared, leaving it
     * empty. Invalid JSON or a missing "statusScreens" object throws here and is logged, leaving
     * the container unchanged.
     */
    public void loadStatusScreen(String statusJsonString, String screenName) {
        JSONArray status;
        try {

            JSONObject root = new JSONObject(statusJsonString);
            root = root.getJSONObject("statusScreens");
            status = root.optJSONArray(screenName);

            replaceViews(status);

        } catch (Exception ex) {
            Logger2.info(ex, "initRightDrawer() failed: ");
        }
    }

    /**
     * The container is cleared first, and buildViews builds the whole array before any view is
     * added. A failure during building therefore leaves the container empty rather than half
     * filled. Exceptions are caught and logged here, so callers never actually receive the
     * declared JSONException.
     */
    public void replaceViews(JSONArray status) throws JSONException {
        try {
            container.removeAllViews();
            for (View view : buildViews(status, container)) {
                container.addView(view);
            }
        } catch (Exception ex) {
            Logger2.error("initRightDrawer() failed: %s", ex.getMessage());
        }
    }
}
