package com.evdabex.aliveecg;

import app.chart.format.InsightsBinder;

import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewFragmentInjector;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ConfirmOrderFragmentInjector;
import com.evdabex.aliveecg.kardiav2.ui.familyhistory.FamilyHistoryFragmentComponent;
import com.evdabex.aliveecg.kardiav2.ui.history.EventListFragment;
import com.evdabex.aliveecg.kardiav2.ui.history.HistoryFragmentComponent;
import com.evdabex.aliveecg.kardiav2.ui.profile.ProfileFragmentCallback;
import com.evdabex.aliveecg.trends.BpChartFragmentInjector;
import com.evdabex.aliveecg.trends.BpChartFragmentInjector2;
import com.evdabex.aliveecg.trends.EkgDataFragmentInjector;
import com.evdabex.aliveecg.trends.WeightChartFragmentInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import payments.PurchaseSuccessFragment;
import payments.TransactionSuccessFragment;

/**
 * The fragment-scoped component type that AliveAppComponents builds; each Hilt fragment base casts
 * its generated component to one of the injector interfaces listed here.
 */
public abstract class FragmentComponent implements WeightChartFragmentInjector, InsightsBinder,
    BpChartFragmentInjector2, HistoryFragmentComponent, EkgDataFragmentInjector,
    FamilyHistoryFragmentComponent, TargetListener, ProfileFragmentCallback,
    SendToEmrFragmentListener, BpChartFragmentInjector, ConfirmOrderFragmentInjector,
    ClinicianReviewFragmentInjector,
    dagger.hilt.android.components.FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint,
    dagger.hilt.internal.GeneratedComponent {

  public abstract void inject(EventListFragment eventListFragment);

  public abstract void inject(AppRaterDialogFragment appRaterDialogFragment);

  public abstract void inject(TransactionSuccessFragment transactionSuccessFragment);

  public abstract void inject(PurchaseSuccessFragment purchaseSuccessFragment);
}
