package com.evdabex.ecg.record;

import android.view.View;
import android.widget.Toast;

import app.util2.ClickListener;

import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.UserProfile;

import app.ecg.manager.TelekardiaManager;

class ConsultClickListener extends ClickListener {
    final EkgRecordFragment fragment;

    ConsultClickListener(EkgRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        // Niterra users whose plan status shows zero or fewer welnonia credits get a toast. A
        // missing plan status goes on to booking.
        if (UserProfile.load().isNiterraPlan() && UserProfile.load().getPlanStatus() != null && UserProfile.load().getPlanStatus().getWelnoniaCredits() <= 0) {
            Toast.makeText(AliveECGApp.getInstance().getApplicationContext(), fragment.getString(StringResources.noWelnoniaCredits), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The fragment is passed as the listener that receives the booking result.
            new TelekardiaManager().addListener(fragment.requireContext(), fragment);

        }
    }
}
