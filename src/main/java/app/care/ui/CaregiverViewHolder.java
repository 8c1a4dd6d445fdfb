/*
 * Fills a caregiver summary row with the name, a frequency line, the shared data types, and a
 * status-dependent pending bar, dimming and background. bind first restores full visibility and
 * alpha, because earlier binds on a recycled holder may have changed them. Details are then hidden
 * when the frequency equals the frequencyWithoutDetails string or the data types text is empty.
 * Finally the status sets the bar and background: SHARED and PENDING use the normal background,
 * PENDING also dims and shows the bar, and OFF hides the details and uses the off background.
 */
package app.care.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.kardiav2.model.care.CaregiverListItem;
import com.evdabex.data.models.Caregiver;

import analytics.ViewUtils;

public class CaregiverViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView dataTypesText;
    TextView frequencyText;
    ImageView avatarIcon;
    TextView statusText;
    ConstraintLayout rootLayout;
    RelativeLayout pendingBar;

    Group pendingGroup;
    Group detailsGroup;

    public CaregiverViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(ResourceIds.caregiverName);
        dataTypesText = itemView.findViewById(ResourceIds.caregiverDataTypes);
        frequencyText = itemView.findViewById(ResourceIds.caregiverFrequency);
        avatarIcon = itemView.findViewById(ResourceIds.caregiverAvatar);
        statusText = itemView.findViewById(ResourceIds.caregiverStatus);
        rootLayout = itemView.findViewById(ResourceIds.caregiverRoot);
        pendingGroup = itemView.findViewById(ResourceIds.caregiverPendingGroup);
        detailsGroup = itemView.findViewById(ResourceIds.caregiverDetailsGroup);
        pendingBar = itemView.findViewById(ResourceIds.caregiverPendingBar);

    }

    public void bind(CaregiverListItem caregiverListItem) {
        nameText.setText(caregiverListItem.getName());

        Context context = AliveECGApp.getAppContext();
        // The displayed text is the localized prefix joined directly to the raw frequency value.
        String freqText = context.getString(StringResources.frequencyPrefix) + caregiverListItem.getFrequency();
        frequencyText.setText(freqText);

        // Reset to visible first, so the checks below decide visibility on every bind.
        detailsGroup.setVisibility(View.VISIBLE);
        // Frequency is compared with the localized frequencyWithoutDetails string, so it matches
        // only when the values are exactly equal.
        if (caregiverListItem.getFrequency().equals(context.getString(StringResources.frequencyWithoutDetails))) {
            detailsGroup.setVisibility(View.GONE);
        } else {
            dataTypesText.setText(caregiverListItem.dataTypesAsLocalizedString());

            // An empty localized data-types string would leave a blank details area, so the group
            // is hidden.
            if (TextUtils.isEmpty(dataTypesText.getText())) {
                detailsGroup.setVisibility(View.GONE);
            }
        }

        // Alpha is reset to full before the PENDING branch dims it. Otherwise a dimmed row would
        // stay dimmed when reused for another status.
        ViewUtils.setReferencedViewsAlpha(pendingGroup, 1.0f);
        ViewUtils.setReferencedViewsAlpha(detailsGroup, 1.0f);

        if (Caregiver.SHARED_STATE.SHARED == caregiverListItem.getStatus()) {
            pendingBar.setVisibility(View.GONE);
            rootLayout.setBackground(ContextCompat.getDrawable(context, DrawableResources.caregiverBackground));
        } else if (Caregiver.SHARED_STATE.PENDING == caregiverListItem.getStatus()) {
            pendingBar.setVisibility(View.VISIBLE);
            // The status text is set only in the PENDING case. Other statuses leave it as the last
            // bind set it.
            statusText.setText(context.getString(StringResources.pendingStatus));

            // PENDING rows show their content at 0.4 alpha to mark it as not yet active.
            ViewUtils.setReferencedViewsAlpha(pendingGroup, 0.4f);
            ViewUtils.setReferencedViewsAlpha(detailsGroup, 0.4f);

            rootLayout.setBackground(ContextCompat.getDrawable(context, DrawableResources.caregiverBackground));
        } else if (Caregiver.SHARED_STATE.OFF == caregiverListItem.getStatus()) {
            pendingBar.setVisibility(View.GONE);
            // OFF hides the details whatever the frequency checks above decided.
            detailsGroup.setVisibility(View.GONE);

            rootLayout.setBackground(ContextCompat.getDrawable(context, DrawableResources.caregiverOffBackground));
        }
    }
}
