/*
 * Shows one weight record, looked up by client UUID, with its BMI colour and finding, weight in
 * the user's units, date, notes and a star toggle. onStart starts a lookup when no item is held.
 * onItemLoaded then stores the item and its loaded star state, and bindItem fills the views and
 * enables the save menu item only while the star differs from that state. Star taps and confirmed
 * deletes go through saveItem, which sends the item to WeightRepository.uploadDirtyWeights off the
 * main thread. The item and its baseline survive recreation through the saved instance state.
 */
package com.evdabex.aliveecg.presenter.weight;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.BaseActivity;
import com.evdabex.aliveecg.ColorResources;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ErrorReporter;
import com.evdabex.aliveecg.LayoutIds2;
import support.ids.MenuIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.ui.diary.WeightActivity;
import com.evdabex.data.models.WeightItem;

import styles.AlertIconStyle;

import app.dialog2.MessageDialog2;

import app.repository.WeightRepository;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import format.DateFormatter;

public class WeightDetailActivity extends BaseActivity {

    private static final DateFormatter DATE_FORMATTER = DateFormatter.forPattern("MMM dd yyyy, h:mm a");
    View bmiBackground;
    TextView bmiStatusText;
    TextView bmiValueText;
    TextView weightValueText;
    TextView dateText;
    TextView unitText;
    Button deleteButton;
    Button starButton;
    ImageView closeButton;
    Button openHistoryButton;


    private Group notesGroup;
    private TextView notesText;
    /**
     * Kept so onStop can dispose a lookup that has not finished, which stops onItemLoaded from
     * binding into a stopped screen.
     */
    private Disposable lookupDisposable;

    /**
     * Null until onCreateOptionsMenu runs; bindItem checks for it because the item may load before
     * the menu exists.
     */
    private MenuItem saveMenuItem;

    /**
     * The record as currently shown, including star changes made on this screen; null until loaded
     * or restored.
     */
    private WeightItem weightItem;
    /**
     * Set only in onItemLoaded and on restore, so star taps made here never move it.
     */
    private boolean originalStarred;
    /**
     * The UUID travels under the "client uuid" key, which onStart reads to look the record up.
     */
    public static void launchFor(Context context, String clientUuid) {
        Logger2.d( "launchFor: Launching for client UUID %s", clientUuid);

        Intent launchIntent = new Intent(context, WeightDetailActivity.class);
        launchIntent.putExtra("client uuid", clientUuid);

        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityWeightDetail);

        handleEdgeToEdgeContent((ViewGroup) findViewById(ResourceIds.contentRoot));

        bmiBackground = findViewById(ResourceIds.bmiBackground);
        bmiStatusText = findViewById(ResourceIds.bmiStatus);
        bmiValueText = findViewById(ResourceIds.bmiValue);
        weightValueText = findViewById(ResourceIds.weightValue);
        dateText = findViewById(ResourceIds.weightDate);
        unitText = findViewById(ResourceIds.weightUnit);
        deleteButton = findViewById(ResourceIds.deleteButton);
        starButton = findViewById(ResourceIds.starButton);
        closeButton = findViewById(ResourceIds.closeButton);
        openHistoryButton = findViewById(ResourceIds.historyButton);
        notesGroup = findViewById(ResourceIds.notesGroup);
        notesText = findViewById(ResourceIds.notesText);

        // The delete button only asks for confirmation here; the record changes in
        // onDeleteConfirmed.
        deleteButton.setOnClickListener(this::onDeleteClicked);
        starButton.setOnClickListener(this::onStarClicked);

        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                closeActivity(WeightDetailActivity.this);
            }
        });
        openHistoryButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Ignored until an item is loaded. The history screen receives this item's client
                // UUID, and this screen finishes so that back from history does not return to it.
                if (getWeightItem(WeightDetailActivity.this) == null) {
                    return;
                }
                Intent intent = new Intent(WeightDetailActivity.this, WeightActivity.class);
                intent.putExtra("client uuid", getWeightItem(WeightDetailActivity.this).getClientUuid());
                startActivity(intent);
                WeightDetailActivity.this.finish();
            }
        });
        // Open the CDC BMI page when the user taps on the info button
        findViewById(ResourceIds.bmiInfoButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                String link = "https://www.cdc.gov/healthyweight/assessing/bmi/adult_bmi/index.html";
                AppUtils.openUrl(view.getContext(), link);
            }
        });

        // A restored item makes onStart skip the lookup, which keeps any star change made before
        // recreation; the restored baseline keeps the save item's enabled state unchanged.
        if(savedInstanceState != null) {
            originalStarred = savedInstanceState.getBoolean("original item", false);
            weightItem = savedInstanceState.getParcelable("edited item");

            if (weightItem != null) {
                bindItem(weightItem);
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The "original item" key holds only the boolean baseline; the item itself goes under
        // "edited item".
        outState.putBoolean("original item", originalStarred);
        outState.putParcelable("edited item", weightItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.weightDetail, menu);

        saveMenuItem = menu.findItem(ResourceIds.menuSave);

        // The menu may be created after the item has loaded. Binding again here lets bindItem set
        // the state of the newly found save item.
        if(weightItem != null) {
            bindItem(weightItem);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looks up only when nothing is held. Because onStop disposes an unfinished lookup, a
        // screen stopped before loading looks the record up again on its next start.
        if(weightItem == null) {
            String clientUuid = getIntent().getStringExtra("client uuid");
            lookup(clientUuid);
        }
    }

    @Override
    protected void onStop() {
        if (lookupDisposable != null && !lookupDisposable.isDisposed()) {
            lookupDisposable.dispose();
        }
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebinding each time the menu is prepared keeps the save item's enabled state current.
        if(weightItem != null) {
            bindItem(weightItem);
        }
        return true;
    }

    private void onDeleteClicked(View v) {
        // Only the delete button has a listener; the cancel button is passed no listener.
        MessageDialog2.createWithTwoButtons(this,
            StringResources.deleteWeightTitle,
            StringResources.deleteWeightMessage,
            AlertIconStyle.CONFIRM,
            DrawableResources.deleteDialogIcon, StringResources.deleteLabel,
            this::onDeleteConfirmed,
            StringResources.cancelLabel, null)
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int whichButton) {
        deleteItem();
    }

    /**
     * Runs on the main thread with the record that getById emitted.
     */
    private void onItemLoaded(WeightItem item) throws Exception {
        // The loaded star state is the baseline that bindItem compares against to enable saving.
        originalStarred = item.isStarred();
        weightItem = item;

        bindItem(item);
    }

    /**
     * Only logs, so no item is set and the views stay unbound; the next onStart therefore tries
     * the lookup again.
     */
    private static void onLookupError(String clientUuid, Throwable fault) throws Exception {
        Logger2.i(fault, "Could not find Weight item with ID %s", clientUuid);
    }

    private void onStarClicked(View v) {
        Logger2.d( "starClicked");

        // Does nothing before load. The toggle is saved at once without closing the screen, but
        // originalStarred is left unchanged. For example, an item loaded unstarred and tapped once
        // is starred true, which differs from false, so the save item enables; a second tap
        // disables it again.
        if (weightItem != null) {
            weightItem.setStarred(!weightItem.isStarred());
            bindItem(weightItem);
            saveItem(weightItem, false);
        }
    }

    /**
     * Called for each item the upload emits; when finishActivity is true, as after a delete, the
     * screen closes.
     */
    private void onSaveFinished(boolean finishActivity, WeightItem weightItem) throws Exception {
        if (finishActivity) {
            finish();
        }
    }

    private void saveItem(WeightItem item, boolean finishActivity) {
        // Marked dirty before the update so the repository treats the record as changed. The
        // single item is wrapped in a list because uploadDirtyWeights takes a list.
        item.setDirty(true);

        List<WeightItem> palpationItems = new ArrayList<>();
        palpationItems.add(item);

        // The upload subscribes on the io scheduler and delivers results on the main thread;
        // errors go to ErrorReporter first and then to logUpdateError.
        WeightRepository.getInstance(this).uploadDirtyWeights(palpationItems)
                .doOnNext(WeightDetailActivity::logUpdated)
                .doOnError(ErrorReporter.INSTANCE::recordException)
                .doOnComplete(WeightDetailActivity::logUpdateComplete)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedItem -> onSaveFinished(finishActivity, updatedItem), WeightDetailActivity::logUpdateError);
    }

    private static void logUpdated(WeightItem item) throws Exception {
        Logger2.d( "Weight Item Updated: %s", item);
    }

    private static void logUpdateError(Throwable fault) throws Exception {
        Logger2.i(fault, "Failed to update weight record");
    }

    private static void logUpdateComplete() throws Exception {
        Logger2.d( "Updated weight record");
    }

    /**
     * Chooses the background, icon, text colour and label from the same flag, so the button never
     * mixes starred and unstarred resources.
     */
    private void updateStarredStyle(boolean starred) {
        int starredBackground = DrawableResources.starButtonBackgroundStarred;
        int unstarredBackground = DrawableResources.starButtonBackgroundUnstarred;

        int starredIcon = DrawableResources.starIconStarred;
        int unstarredIcon = DrawableResources.starIconUnstarred;

        int backgroundResource = starred ? starredBackground : unstarredBackground;
        int starResource = starred ? starredIcon : unstarredIcon;

        int textColorResource = starred ? ColorResources.starButtonTextStarred : ColorResources.starButtonTextUnstarred;
        int textResource = starred ? StringResources.starredLabel : StringResources.unstarredLabel;

        Drawable background = ContextCompat.getDrawable(this, backgroundResource);
        Drawable star = ContextCompat.getDrawable(this, starResource);

        starButton.setTextColor(getColor(textColorResource));
        starButton.setBackground(background);
        starButton.setText(getString(textResource));
        starButton.setCompoundDrawablesRelativeWithIntrinsicBounds(star, null, null, null);
    }
    /**
     * The result of getById is handled on the main thread, and the Disposable is stored for
     * onStop.
     */
    private void lookup(String clientUuid) {
        Logger2.d( "lookup: looking up %s", clientUuid );
        lookupDisposable = WeightRepository.getInstance(this)
                .getById(clientUuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemLoaded, er -> onLookupError(clientUuid, er));
    }
    /**
     * Called on load, on restore and on each menu creation or preparation, so every call
     * overwrites the same view state from item.
     */
    private void bindItem(WeightItem item) {
        Logger2.d("bindItem: Adding %s", item);

        // The BMI the item computes selects both the background colour and the finding text.
        float bmi = item.calculateBmi();

        boolean metricUnits = AppPreferencesActivity.isMetricUnits();
        float weight_kg = item.getWeightKg();
        bmiBackground.setBackgroundResource(WeightItem.colorForBmi(bmi));

        int finding = WeightItem.findingForBmi(getResources(), bmi);
        // Only the finding equal to bmiFindingWithFootnote gets a trailing asterisk.
        if (finding == StringResources.bmiFindingWithFootnote) {
            bmiStatusText.setText(getString(finding) + " *");
        } else {
            bmiStatusText.setText(getString(finding));
        }
        bmiValueText.setText(getString(StringResources.bmiValueFormat, bmi));
        dateText.setText(DateTimeUtil.formatDayDateTimeLocale(item.getDateTime(), this));
        // The leading space separates the unit label from the number.
        unitText.setText(" " +  getString(metricUnits ? StringResources.weightUnitMetric : StringResources.weightUnitImperial));

        // The weight is held in kilograms: 70 kg shows as 70.0 in metric units, or as 70 /
        // 0.453592 = 154.3 otherwise.
        if (metricUnits) {
            weightValueText.setText(String.format(Locale.getDefault(), "%.1f", weight_kg));
        } else {
            // kilograms to pounds
            weightValueText.setText(String.format(Locale.getDefault(), "%.1f", weight_kg / 0.453592F));
        }

        updateStarredStyle(weightItem.isStarred());

        // The group is only ever made visible here; with empty notes it keeps whatever visibility
        // the layout gives it.
        if (!TextUtils.isEmpty(item.getNotes())) {
            notesGroup.setVisibility(View.VISIBLE);
            notesText.setText(item.getNotes());
        }


        // Save is enabled only while the star differs from the loaded state.
        boolean enableItem = originalStarred != item.isStarred();
        Logger2.d("bindItem: Should enable saveItem? %b", enableItem);
        Logger2.d("bindItem: saveItem is %s", saveMenuItem);
        Logger2.d("bindItem: original starred %b and new starred %b", originalStarred, weightItem.isStarred());
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(originalStarred != item.isStarred());
        } else {
            Logger2.w("bindItem(): Save item was null");
        }
    }

    /**
     * Does nothing before load. The item is marked deleted and saved with finishActivity true, so
     * the screen closes once the upload emits.
     */
    private void deleteItem() {
        if (weightItem == null) {
            return;
        }
        weightItem.markeDeletedNow();
        saveItem(weightItem, true);
    }

    /**
     * Static entry point that the close button's listener uses to finish this activity.
     */
    static void closeActivity(WeightDetailActivity activity) {
        activity.finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Read by the history button's listener; returns null before an item is loaded.
     */
    static WeightItem getWeightItem(WeightDetailActivity activity) {
        return activity.weightItem;
    }
}
