/*
 * Builds the home diary list: a fixed block of thirteen header rows, then one row per diary entry
 * for the selected date, then one join card footer, so the row count is always the entry count
 * plus 14. getItemViewType turns a position into a ViewType ordinal, and onCreateViewHolder
 * inflates the matching holder for it. onBindViewHolder maps the position back to an index into
 * items, fills the row, and wires its taps to detail, edit, onboarding or recording screens. The
 * entry list is a snapshot from MainActivityViewModel, taken in the constructor and taken again
 * only in setSelectedDate. Three campaign rows observe the chat view model's campaign LiveData for
 * the fragment's view lifecycle, and each keeps one observer across rebinds.
 */
package app.adapters;

import app.ui.binding2.AskKardiaChipScrollBinding;
import app.ui.binding2.AvatarCardBinding;
import app.ui.binding2.CardListBinding2;
import app.ui.binding2.RecyclerListBinding2;
import app.ui.binding2.SpotSoundItemBinding;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ClickListener;
import app.dialog2.MessageDialog;
import app.prompt.ResultLauncherHost;
import app.diary.holders.AddEntryViewHolder;
import app.diary.holders.AskKardiaQueryViewHolder;
import app.diary.holders.BannerViewHolder;
import app.diary.holders.BloodSugarViewHolder;
import app.diary.holders.CardCarouselHolder;
import app.diary.holders.CarouselViewHolder;
import app.diary.holders.CholesterolDiaryViewHolder;
import app.diary.holders.DiaryEntryViewHolder;
import app.diary.holders.DismissibleCardHolder;
import app.diary.holders.MedicationDiaryHolder;
import app.diary.holders.NotesDiaryHolder;
import app.diary.holders.PromoViewHolder;
import app.diary.holders.SpotSoundDiaryViewHolder;
import app.ui.viewholders.BpDiaryViewHolder;
import app.ui.viewholders.DateHeaderViewHolder;
import app.ui.viewholders.DeviceViewHolder;
import app.ui.viewholders.EkgDiaryViewHolder;
import app.ui.viewholders.SymptomDiaryViewHolder;
import app.ui.viewholders.WeightDiaryViewHolder;
import app.care.ui.CarePlanDayViewHolder;
import app.care.ui.KardiaCareViewHolder;
import appointments.ScheduledAppointmentsViewHolder;
import appointments.WelnoNiaDiaryViewHolder;
import app.streak.StreakSectionViewHolder;
import analytics.AnalyticsTracker;
import com.evdabex.telekardia.utils.AppUtils;
import com.evdabex.ecg.record.EcgUtils;

import com.evdabex.ai.AlgorithmDetermination;
import com.evdabex.aliveecg.AliveECGApp;
import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.EcgRecord;
import com.evdabex.aliveecg.UserProfile;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.kardiav2.model.diary.ActivityDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.BPDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.BloodSugarDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.CholesterolDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.DiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.EKGDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.MedicationDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.NotesDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.SpotSoundDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.SymptonDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.WelnoNiaDiaryItem;
import com.evdabex.aliveecg.kardiav2.model.diary.WeightDiaryItem;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.AskMessageSendAndReceiveResponse;
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ResponseMessage;
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel;
import com.evdabex.aliveecg.kardiav2.ui.clinicianreview.ClinicianReviewActivity;
import com.evdabex.aliveecg.kardiav2.ui.determination.DeterminationActivity;
import com.evdabex.ecg.record.determination.DeterminationDetailsActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.ActivityEventActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.BloodSugarEditActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.CholesterolEditActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.DiaryFragment;
import com.evdabex.aliveecg.kardiav2.ui.diary.MedicationActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.NotesActivity;
import com.evdabex.aliveecg.kardiav2.ui.diary.SymptomActivity;
import com.evdabex.aliveecg.kardiav2.ui.profile.FragmentContainerActivity;
import com.evdabex.aliveecg.kardiav2.viewmodel.CarePlanTasksViewModel;
import com.evdabex.aliveecg.payments.KardiaCardCodeEntryActivity;
import com.evdabex.aliveecg.presenter.bp.BpDetailActivity;
import com.evdabex.aliveecg.presenter.bp.RecordBloodPressureActivity;
import com.evdabex.aliveecg.presenter.weight.WeightDetailActivity;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.data.models.EvdaBexModelsKt;
import com.evdabex.data.models.BpDatabaseItem;
import com.evdabex.data.models.OverreadState;
import com.evdabex.data.models.WeightItem;
import com.evdabex.ecg.record.ConsumerEkgActivity;
import com.evdabex.ecg.record.EcgHistoryDetailActivity;
import com.evdabex.onboarding.EkgDeviceOnboardingActivity;
import com.evdabex.onboarding.kardiacard.BluetoothFlowActivity;
import com.evdabex.overread.AnalysisReportActivity;

import java.util.List;

import device.DeviceType;

import org.joda.time.DateTime;

public class DiaryAdapter extends ItemActionAdapter {

    /**
     * Each constant's ordinal is also its RecyclerView view type. For the first thirteen constants
     * the ordinal is also the fixed adapter position, so TOP_HEADER through ADD_NEW_ENTRY must
     * stay first and in display order. Moving any constant changes the header order, the footer
     * ordinal 13 that onBindViewHolder relies on, and the ordinals that toString switches on.
     */
    public enum ViewType {
        TOP_HEADER,
        EMBER_CAMPAIGN_HOME_BANNER,
        NOTIFICATION_SCROLL_BASIC_USER,
        CAROUSEL,
        INSIGHT_STREAK,
        ASK_KARDIA_QUERY_CHIPS,
        NOTIFICATIONS_SCROLL,
        UPCOMING_TK_CONSULTATION,
        TAKE_THE_TOUR_KARDIA_PLUS,
        SELECT_DATE,
        CARE_PLAN_TASKS,
        WHAT_IS_THIS,
        ADD_NEW_ENTRY,
        KARDIA_CARE_JOIN_EXPLORE,
        ACTIVITY,
        BP,
        EKG,
        STETHOSCOPE,
        MEDICATION,
        NOTE,
        SYMPTOM,
        WEIGHT,
        BLOOD_SUGAR,
        CHOLESTEROL,
        TK_CONSULTATION;

        /**
         * Returns a localized label only for UPCOMING_TK_CONSULTATION (ordinal 7) and for the
         * entry types ACTIVITY through TK_CONSULTATION (ordinals 14 to 24). Any other constant,
         * such as TOP_HEADER, throws IllegalArgumentException, so callers must use it only on
         * those types. Labels are resolved through the application context on each call.
         */
        public String toString() {
            Context context = AliveECGApp.getAppContext();
            switch (ordinal()) {
                case 7:
                    return context.getString(StringResources.upcomingTeleConsultation);
                case 14:
                    return context.getString(StringResources.activity);
                case 15:
                    return context.getString(StringResources.bloodPressure);
                case 16:
                    return context.getString(StringResources.ekg);
                case 17:
                    return context.getString(StringResources.stethoscope);
                case 18:
                    return context.getString(StringResources.medication);
                case 19:
                    return context.getString(StringResources.note);
                case 20:
                    return context.getString(StringResources.symptom);
                case 21:
                    return context.getString(StringResources.weight);
                case 22:
                    return context.getString(StringResources.bloodSugar);
                case 23:
                    return context.getString(StringResources.cholesterol);
                case 24:
                    return context.getString(StringResources.teleConsultation);
            }
            throw new IllegalArgumentException(context.getString(StringResources.invalidDiaryType));
        }
    }

    /**
     * In this class only onTourClicked is called directly, from the tour button. The whole
     * listener is handed to the banner holder and to both card carousel holders, which receive it
     * on bind or when a campaign response arrives.
     */
    public interface Listener {
        void onTourClicked();

        void onStartRequested();

        void onChipsShown();

        void onResponseReceived(ResponseMessage responseMessage);

        void onResponseDisplayed(ResponseMessage responseMessage, String buttonActionLink);
    }

    /**
     * Source of the diary entries, the selected tab, the sync and visibility flags, and the tab
     * switch used by the streak row.
     */
    private final MainActivityViewModel mainViewModel;
    /**
     * Shown as the first name in the top header row on every bind.
     */
    private final String headerTitle;

    /**
     * May be null until setListener runs. Callbacks read this field when they fire, not when they
     * are bound, so a listener set later still reaches rows that are already bound.
     */
    private Listener listener;

    /**
     * Starts at the current moment. The date header and the care plan row read it on bind, while
     * the medication, symptom and note listeners read it when tapped.
     */
    private DateTime selectedDate = DateTime.now();
    private final CarePlanTasksViewModel carePlanViewModel;
    /**
     * Read only when a campaign response arrives, so it is not stored in any holder until the
     * first response after setHeaderCallback.
     */
    private CardCarouselHolder.CardActionListener headerCallback;

    /**
     * Snapshot of the view model's entries. Row count and index mapping both depend on it, so it
     * is replaced only in setSelectedDate before the full refresh.
     */
    private List<DiaryItem> items;
    private GenericViewModel chatViewModel;
    private DiaryFragment fragment;
    /**
     * Used to start onboarding and to build the header, appointment and consultation holders,
     * which receive it at creation.
     */
    private final ResultLauncherHost diaryHandler;
    /**
     * Each of these three holds the observer last registered for its row, so
     * replaceCampaignObserver can remove it on the next bind. Each is null until its row is first
     * bound.
     */
    private Observer<AskMessageSendAndReceiveResponse> bannerObserver;
    private Observer<AskMessageSendAndReceiveResponse> notificationsObserver;
    private Observer<AskMessageSendAndReceiveResponse> basicUserCardsObserver;


    /**
     * Takes the first entry snapshot from mainViewModel. The fragment must have a view by the time
     * campaign rows bind, because they observe for its view lifecycle.
     */
    public DiaryAdapter(String headerTitle, MainActivityViewModel mainViewModel, CarePlanTasksViewModel carePlanTasksViewModel, GenericViewModel vm, ResultLauncherHost diaryHandler, DiaryFragment fragment) {
        this.headerTitle = headerTitle;
        this.mainViewModel = mainViewModel;
        this.carePlanViewModel = carePlanTasksViewModel;
        this.items = mainViewModel.getDiaryItems();
        this.diaryHandler = diaryHandler;
        chatViewModel = vm;
        this.fragment = fragment;
    }

    /**
     * Reports AppUtils.isBasicUser(); this flag is what the join card and care plan rows receive.
     */
    private boolean isKardiaCareEnabled() {
        return AppUtils.isBasicUser();
    }

    /**
     * Observes the campaign responses with next, in place of previous, while the fragment's view
     * lives, so a row bound again keeps one observer.
     */
    private Observer<AskMessageSendAndReceiveResponse> replaceCampaignObserver(Observer<AskMessageSendAndReceiveResponse> previous, Observer<AskMessageSendAndReceiveResponse> next) {
        if (previous != null) {
            chatViewModel.getEmberCampaign().removeObserver(previous);
        }
        chatViewModel.getEmberCampaign().observe(fragment.getViewLifecycleOwner(), next);
        return next;
    }

    /**
     * Reads this.listener when each response is delivered, so the banner sees the listener current
     * at that moment.
     */
    private void forwardResponse(BannerViewHolder viewHolder, AskMessageSendAndReceiveResponse askMessageSendAndReceiveResponse) {
        viewHolder.bindBanner(askMessageSendAndReceiveResponse, this.listener);
    }

    /**
     * Fills one row. Header rows read live state from the view models, the user profile and
     * preferences. Entry rows read items at the remapped index and set click listeners that open
     * the matching screen. Most listeners are set again on each bind, which replaces those a
     * recycled holder kept from an earlier item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

        // Worked case with 3 entries and a count of 17: positions 13, 14 and 15 become indexes 0,
        // 1 and 2, and position 16 is the footer. Positions 0 to 12 leave pos unchanged and never
        // index items.
        if(pos > ViewType.ADD_NEW_ENTRY.ordinal()) {
            if(pos == getItemCount() - 1){
                // The footer gets ordinal 13 here. Its case never reads items, so this value is
                // never used as an index.
                pos= ViewType.KARDIA_CARE_JOIN_EXPLORE.ordinal();
            }
            else{
                pos = pos - 13; // diary entries follow the 13 header rows
            }
        }

        // The case is picked from holder.getItemViewType() taken as a ViewType ordinal, not from pos. After the
        // remap, pos only serves as the index into items.
        ViewType type = ViewType.values()[holder.getItemViewType()];

        // Loaded once per bind and captured by the card-tab listener below, so a tap acts on the
        // profile as it was at bind time. The two other rows that check the profile load it again.
        UserProfile userProfile = UserProfile.load();

        switch (type) {
            case TOP_HEADER:
                // Counts diary entries only, not header rows. It is fixed at bind time and sent
                // with each EKG tap event.
                int itemCount = mainViewModel.getDiaryItems().size();

                DeviceViewHolder deviceViewHolder = ((DeviceViewHolder) holder);
                deviceViewHolder.setFirstName(headerTitle);

                // The BP button is wired on every bind, whatever the selected tab, and always
                // opens blood pressure recording.
                holder.itemView.findViewById(ViewIds.recordBpButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        v.getContext().startActivity(new Intent(v.getContext(), RecordBloodPressureActivity.class));
                    }
                });

                // With no tab value yet, the EKG button is left without a listener from this bind.
                // It is wired on a later rebind once the tab is known.
                if (mainViewModel.getSelectedTabLiveData().getValue() == null) {
                    break;
                }

                // When no device type is set, the button always goes to device onboarding. This is
                // started through diaryHandler with request code 793 rather than plain
                // startActivity, and the tap is tracked with false.
                if (mainViewModel.getSelectedTabLiveData().getValue() == DeviceType.UNSPECIFIED) {
                    holder.itemView.findViewById(ViewIds.recordEkgButton).setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(View v) {
                            diaryHandler.startActivityForResult2(
                                    new Intent(v.getContext(), EkgDeviceOnboardingActivity.class), 793);
                            AnalyticsTracker.trackHomeEkgCardTapped(itemCount, false);
                        }
                    });
                } else if (mainViewModel.getSelectedTabLiveData().getValue() == DeviceType.CARD) {
                    // For the card tab, the destination depends on the profile captured at bind
                    // time. Basic users who are not divorced go to code entry; care tiers and
                    // divorced users go to Bluetooth onboarding or recording; everyone else goes
                    // to device onboarding.
                    holder.itemView.findViewById(ViewIds.recordEkgButton).setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(View v) {
                            // basic users go back to the code entry flow to continue the pairing process
                            if (userProfile.isBasic() && !userProfile.isDivorced()){
                                v.getContext().startActivity(
                                        new Intent(v.getContext(), KardiaCardCodeEntryActivity.class));
                            } else if(userProfile.isKardiaCare() || userProfile.isKardiaCarePlus() || userProfile.isKardiaCarePlusHigherTier() || userProfile.isDivorced()){
                                // Any milestone value other than 4 sends the user to the Bluetooth
                                // flow. Only 4 opens recording directly and tracks the tap with
                                // true.
                                if(AppPreferencesActivity.getKardiaCardBluetoothOnboardingMilestone() != 4){
                                    //redirect to bluetooth flow
                                    v.getContext().startActivity(
                                            new Intent(v.getContext(), BluetoothFlowActivity.class));
                                } else {
                                    v.getContext().startActivity(
                                            new Intent(v.getContext(), ConsumerEkgActivity.class)
                                                    .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel));
                                    AnalyticsTracker.trackHomeEkgCardTapped(itemCount, true);
                                }
                            } else {
                                //else user onboarding flow
                                diaryHandler.startActivityForResult2(
                                        new Intent(v.getContext(), EkgDeviceOnboardingActivity.class), 793);
                                AnalyticsTracker.trackHomeEkgCardTapped(itemCount, false);
                            }
                        }
                    });
                } else {
                    // Any other non-null tab skips every profile check and opens recording,
                    // tracked with true, the same as the milestone 4 path.
                    holder.itemView.findViewById(ViewIds.recordEkgButton).setOnClickListener(new ClickListener() {
                        @Override
                        public void doClick(View v) {
                            v.getContext().startActivity(
                                    new Intent(v.getContext(), ConsumerEkgActivity.class)
                                            .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.homeLabel));
                            AnalyticsTracker.trackHomeEkgCardTapped(itemCount, true);
                        }
                    });
                }
                break;
            // Binds the consultation entry at the remapped index; the click handling lives in the
            // holder, which got diaryHandler at creation.
            case TK_CONSULTATION:
                ((WelnoNiaDiaryViewHolder) holder).bind((WelnoNiaDiaryItem) items.get(pos));
                break;
            case EMBER_CAMPAIGN_HOME_BANNER:
                BannerViewHolder bannerViewHolder = ((BannerViewHolder) holder);
                // Swaps in a new observer that pushes each campaign response into this bind's
                // holder, so a rebound banner does not keep feeding a stale holder.
                bannerObserver = replaceCampaignObserver(bannerObserver,
                        askMessageSendAndReceiveResponse -> forwardResponse(bannerViewHolder, askMessageSendAndReceiveResponse));
                break;
            // Nothing to bind here, because the holder got the view model and diaryHandler at
            // creation.
            case UPCOMING_TK_CONSULTATION:
                break;
            case WHAT_IS_THIS:
                ((DismissibleCardHolder) holder).setCardVisible(!mainViewModel.isAutoSyncEnabled());
                break;
            case CAROUSEL:
                CarouselViewHolder carouselViewHolder = ((CarouselViewHolder) holder);
                // Hands the chat view model's carousel LiveData to the holder on every bind.
                carouselViewHolder.observeCarousel(chatViewModel.getCarouselCardLiveData());
                break;
            case KARDIA_CARE_JOIN_EXPLORE:
                KardiaCareViewHolder kardiaCareViewHolder = ((KardiaCareViewHolder) holder);
                // Refreshes the join card with the current flag. The creation-time values passed
                // in onCreateViewHolder are not re-read.
                kardiaCareViewHolder.bind(isKardiaCareEnabled());
                break;
            case SELECT_DATE:
                DateHeaderViewHolder viewHolder = ((DateHeaderViewHolder) holder);
                // Shows the adapter's own selected date, which changes only through
                // setSelectedDate.
                viewHolder.bindDate(selectedDate);
                break;
            case TAKE_THE_TOUR_KARDIA_PLUS:
                PromoViewHolder promoViewHolder = ((PromoViewHolder) holder);
                // The tour card shows only when both conditions hold: the tutorial has not been
                // seen in preferences and the user is a care user. Either one failing hides it.
                boolean shouldShow =
                        !AppPreferencesActivity.isSeenKardiaPlusTutorial(holder.itemView.getContext())
                                && mainViewModel.isKCareUser();
                promoViewHolder.bind(shouldShow);
                // The tap is ignored while no listener is set.
                promoViewHolder.itemView.findViewById(ViewIds.takeTourButton).setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        if (listener != null) {
                            listener.onTourClicked();
                        }
                    }
                });
                break;
            case CARE_PLAN_TASKS:
                CarePlanDayViewHolder carePlanDayViewHolder = ((CarePlanDayViewHolder) holder);
                // Passes the current flag and the selected date on every bind, so a date change
                // reaches the task list through setSelectedDate's full refresh.
                carePlanDayViewHolder.update(isKardiaCareEnabled(), selectedDate);
                break;
            case EKG:
                // The cast relies on getItemViewType having chosen EKG for this same index, so
                // items must not change between the two calls without a refresh.
                EKGDiaryItem ekgDiaryItem = (EKGDiaryItem) items.get(pos);
                EkgDiaryViewHolder ekgDiaryViewHolder = ((EkgDiaryViewHolder) holder);
                ekgDiaryViewHolder.bindEkg(ekgDiaryItem);

                // Captured at bind time for the row tap and the determination button; the overread
                // button fetches the record from the item when tapped.
                EcgRecord ecgRecord = ekgDiaryItem.getEcgRecord();
                ekgDiaryViewHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), EcgHistoryDetailActivity.class);
                        // The history detail screen receives only the record's row id under the
                        // key rowid.
                        intent.putExtra("rowid", ecgRecord.rowId);
                        view.getContext().startActivity(intent);
                    }
                });
                ekgDiaryViewHolder.itemView
                        .findViewById(ViewIds.overreadButton)
                        .setOnClickListener(new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                // An order still awaiting overread opens the clinician review
                                // screen with the record. Any other state, including finished
                                // orders, opens the analysis report for the order.
                                if (EvdaBexModelsKt.getOverreadState(ekgDiaryItem.getOverreadOrder()) == OverreadState.AWAITING_OVERREAD) {
                                    ClinicianReviewActivity.Companion companion = ClinicianReviewActivity.Companion;
                                    Context context = view.getContext();
                                    companion.start(context, ekgDiaryItem.getEcgRecord(), AnalyticsTracker.diaryTabName);
                                } else {
                                    AnalysisReportActivity.start(view.getContext(), ekgDiaryItem.getOverreadOrder());
                                }
                            }
                        });
                ekgDiaryViewHolder.itemView
                        .findViewById(ViewIds.determinationButton)
                        .setOnClickListener(new ClickListener() {
                            @Override
                            public void doClick(View view) {
                                // SHORT and NO_ANALYSIS both open the general determination screen
                                // and stop. Every other determination gets a details page index
                                // computed from it and the record's algorithm.
                                AlgorithmDetermination algorithmDetermination = ecgRecord.algorithmDetermination;
                                if (algorithmDetermination == AlgorithmDetermination.SHORT
                                        || algorithmDetermination == AlgorithmDetermination.NO_ANALYSIS) {
                                    Intent intent = new Intent(view.getContext(), DeterminationActivity.class);
                                    view.getContext().startActivity(intent);
                                    return;
                                }
                                int index = EcgUtils.getDetailsIndex(algorithmDetermination, ecgRecord.getAlgorithm());
                                Intent detailsIntent = new Intent(view.getContext(), DeterminationDetailsActivity.class);
                                detailsIntent.putExtra("details_screen_index", index);
                                view.getContext().startActivity(detailsIntent);
                            }
                        });
                break;

            case CHOLESTEROL:
                // The cholesterol editor opens in edit mode with the entry's cholesterol value
                // under the key cholesterol.
                CholesterolDiaryItem cholesterolDiaryItem = (CholesterolDiaryItem) items.get(pos);
                CholesterolDiaryViewHolder cholesterolViewHolder = ((CholesterolDiaryViewHolder) holder);
                cholesterolViewHolder.bind(cholesterolDiaryItem);

                cholesterolViewHolder.itemView.setOnClickListener(new ClickListener() {
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), CholesterolEditActivity.class);
                        intent.putExtra("enable_edit_mode", true);
                        intent.putExtra("cholesterol", cholesterolDiaryItem.getCholesterol());
                        view.getContext().startActivity(intent);
                    }
                });
                break;
            case BP:
                BPDiaryItem bpDiaryItem = (BPDiaryItem) items.get(pos);
                BpDiaryViewHolder bpDiaryViewHolder = ((BpDiaryViewHolder) holder);
                bpDiaryViewHolder.bindBp(bpDiaryItem);

                 // Captured at bind time, so the tap opens details for the reading this row showed
                 // when bound.
                 BpDatabaseItem bpDatabaseItem = bpDiaryItem.getBpDatabaseItem();
                bpDiaryViewHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        BpDetailActivity.launch(view.getContext(), bpDatabaseItem);
                    }
                });

                // Only flagged readings wire the irregular heartbeat button.
                if (bpDiaryItem.isIrregularHearBeat()) {
                    bpDiaryViewHolder.itemView
                            .findViewById(ViewIds.irregularHeartbeatButton)
                            .setOnClickListener(new ClickListener() {
                                @Override
                                public void doClick(View view) {
                                    // The dialog's confirm action opens EKG recording tagged with
                                    // the irregular heartbeat label. It is made non-cancelable so
                                    // the user must use its buttons.
                                    final DialogFragment dialog = new MessageDialog(view.getContext(),
                                            0,
                                            () -> view.getContext().startActivity(
                                                    new Intent(view.getContext(), ConsumerEkgActivity.class)
                                                            .putExtra(ConsumerEkgActivity.pendingExtraKey, AnalyticsTracker.irregularHeartbeatLabel)));
                                    dialog.setCancelable(false);
                                    // The view's context must be an AppCompatActivity; any other
                                    // context throws ClassCastException at this cast.
                                    dialog.show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), "Ihb Dialog");
                                }
                            });

                }
                break;
            case MEDICATION:
                MedicationDiaryHolder medicationDiaryHolder = ((MedicationDiaryHolder) holder);
                // The listener reads the entry from the view tag at tap time, so the same listener
                // stays correct after the tag is updated below on a later bind.
                medicationDiaryHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), MedicationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("is_edit_mode", true);
                        intent.putExtra("medication_to_edit", (MedicationDiaryItem) view.getTag());
                        // The date is read from the field when tapped. For example, if
                        // setSelectedDate ran after this bind, the editor still gets the newer
                        // date as epoch milliseconds.
                        intent.putExtra("SELECTED_DATE", selectedDate.toDate().getTime());
                        view.getContext().startActivity(intent);
                    }
                });

                // The tag must hold this row's entry before any tap, because the listener above
                // casts it back to MedicationDiaryItem.
                medicationDiaryHolder.itemView.setTag(items.get(pos));
                MedicationDiaryItem medicationDiaryItem = (MedicationDiaryItem) items.get(pos);
                medicationDiaryHolder.bindMedication(medicationDiaryItem);
                break;
            case WEIGHT:
                WeightDiaryItem weightDiaryItem = (WeightDiaryItem) items.get(pos);
                WeightDiaryViewHolder weightDiaryViewHolder = ((WeightDiaryViewHolder) holder);

                // The weight screen is launched by the entry's client UUID, captured at bind time.
                final WeightItem weightItem = weightDiaryItem.getWeightItem();
                weightDiaryViewHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        WeightDetailActivity.launchFor(view.getContext(), weightItem.getClientUuid());
                    }
                });

                weightDiaryViewHolder.bindWeight((WeightDiaryItem) items.get(pos));
                break;
            case BLOOD_SUGAR:
                // The blood sugar editor opens in edit mode with this entry's reading under the
                // key blood_sugar.
                final BloodSugarDiaryItem bloodSugar = (BloodSugarDiaryItem) items.get(pos);
                BloodSugarViewHolder bloodSugarViewHolder = ((BloodSugarViewHolder) holder);
                bloodSugarViewHolder.bindBloodSugar(bloodSugar);
                bloodSugarViewHolder.itemView.setOnClickListener(new ClickListener() {
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), BloodSugarEditActivity.class);
                        intent.putExtra("enable_edit_mode", true);
                        intent.putExtra("blood_sugar", bloodSugar.getBloodSugar());
                        view.getContext().startActivity(intent);
                    }
                });
                break;
            case NOTIFICATIONS_SCROLL:
                // The cards are refreshed right away from whatever the holder already has, before
                // any campaign response arrives.
                CardCarouselHolder carouselHolder = (CardCarouselHolder) holder;
                carouselHolder.setCallback(listener);
                carouselHolder.refreshCards((holder.itemView.getContext()));
                // The campaign observer is registered only when the network is validated and the
                // profile enables campaigns. Otherwise this bind leaves notificationsObserver as
                // it was.
                if (AliveECGApp.isNetworkValidated() &&
                        UserProfile.load().emberCampaignEnabled) {
                    notificationsObserver = replaceCampaignObserver(notificationsObserver, new Observer<AskMessageSendAndReceiveResponse>() {
                        @Override
                        public void onChanged(AskMessageSendAndReceiveResponse askMessageSendAndReceiveResponse) {
                            // The header callback is read when each response arrives, then the
                            // cards are rebuilt with the response.
                            carouselHolder.setActionListener(headerCallback);
                            carouselHolder.setResponse(askMessageSendAndReceiveResponse);
                            carouselHolder.refreshCards((holder.itemView.getContext()));
                        }
                    });
                }
                break;
            case NOTIFICATION_SCROLL_BASIC_USER:
                CardCarouselHolder basicUserCarouselHolder = (CardCarouselHolder) holder;
                // Unlike the other card row, this one registers its observer on every bind with no
                // network or profile check. It sets the callbacks only once a response arrives.
                basicUserCardsObserver = replaceCampaignObserver(basicUserCardsObserver, new Observer<AskMessageSendAndReceiveResponse>() {
                    @Override
                    public void onChanged(AskMessageSendAndReceiveResponse askMessageSendAndReceiveResponse) {
                        basicUserCarouselHolder.setCallback(listener);
                        basicUserCarouselHolder.setActionListener(headerCallback);
                        basicUserCarouselHolder.setResponse(askMessageSendAndReceiveResponse);
                        basicUserCarouselHolder.loadHomeCards();
                    }
                });
                break;
            case SYMPTOM:
                SymptomDiaryViewHolder symptomDiaryViewHolder = ((SymptomDiaryViewHolder) holder);
                // The symptom editor opens with the tagged entry and the selected date, read when
                // tapped, like the medication row.
                symptomDiaryViewHolder.itemView.setOnClickListener(new ClickListener() {
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), SymptomActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("is_edit_mode", true);
                        intent.putExtra("symptoms_to_edit", (SymptonDiaryItem) view.getTag());
                        intent.putExtra("SELECTED_DATE", selectedDate.toDate().getTime());
                        view.getContext().startActivity(intent);
                    }
                });
                symptomDiaryViewHolder.itemView.setTag(items.get(pos));
                symptomDiaryViewHolder.bindSymptom((SymptonDiaryItem) items.get(pos));
                break;
            case ACTIVITY:
                DiaryEntryViewHolder diaryEntryViewHolder = ((DiaryEntryViewHolder) holder);
                // Unlike the medication, symptom and note rows, the activity editor gets no
                // SELECTED_DATE extra.
                diaryEntryViewHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), ActivityEventActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("is_edit_mode", true);
                        intent.putExtra("activity_to_edit", (ActivityDiaryItem) view.getTag());
                        view.getContext().startActivity(intent);
                    }
                });
                diaryEntryViewHolder.itemView.setTag(items.get(pos));
                diaryEntryViewHolder.bind((ActivityDiaryItem) items.get(pos));
                break;
            case NOTE:
                NotesDiaryHolder notesDiaryHolder = ((NotesDiaryHolder) holder);
                // The note editor follows the same pattern: the entry comes from the tag and the
                // date from the field when tapped.
                notesDiaryHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), NotesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("is_edit_mode", true);
                        intent.putExtra("notes_to_edit", (NotesDiaryItem) view.getTag());
                        intent.putExtra("SELECTED_DATE", selectedDate.toDate().getTime());
                        view.getContext().startActivity(intent);
                    }
                });
                notesDiaryHolder.itemView.setTag(items.get(pos));
                notesDiaryHolder.bindNote((NotesDiaryItem) items.get(pos));
                break;
            case ADD_NEW_ENTRY:
                ((AddEntryViewHolder) holder).setAddEntryVisible(mainViewModel.isSelectedDateValid());
                break;
            case STETHOSCOPE:
                final SpotSoundDiaryViewHolder spotSoundViewHolder = (SpotSoundDiaryViewHolder) holder;
                // The tap opens the fragment host with the recording id and two boolean navigation
                // flags.
                final SpotSoundDiaryItem spotSoundDiaryItem = (SpotSoundDiaryItem) items.get(pos);
                spotSoundViewHolder.bind(spotSoundDiaryItem,mainViewModel);
                spotSoundViewHolder.itemView.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View view) {
                        Intent intent = new Intent(view.getContext(), FragmentContainerActivity.class);
                        intent.putExtra("is_from_diary", true);
                        intent.putExtra("spot_recording_id", spotSoundDiaryItem.getRecordingId());
                        intent.putExtra("STETH_IO_NAVIGATION", true);
                        view.getContext().startActivity(intent);
                    }
                });
                break;
            case INSIGHT_STREAK:
                final StreakSectionViewHolder streakViewHolder = (StreakSectionViewHolder) holder;
                // Streaks are recomputed on every bind, and the action button switches the diary
                // to the insights tab.
                streakViewHolder.updateStreaks();
                streakViewHolder.getBinding().actionButton.setOnClickListener(view -> openInsights(view));
                break;
            case ASK_KARDIA_QUERY_CHIPS:
                final AskKardiaQueryViewHolder askKardiaQueryViewHolder = (AskKardiaQueryViewHolder) holder;
                // The fragment is passed as the chip callback target.
                askKardiaQueryViewHolder.bindCallback(fragment);

                // The profile is loaded again here, and basic users get the chips hidden.
                if (UserProfile.load().isBasic()) {
                    askKardiaQueryViewHolder.getBinding().queryChips.setVisibility(View.GONE);
                } else {
                    askKardiaQueryViewHolder.getBinding().queryChips.setVisibility(View.VISIBLE);
                }

                // The chips observe the same campaign LiveData as the banner, for the fragment's
                // view lifecycle, and do not go through replaceCampaignObserver.
                askKardiaQueryViewHolder.observeChips(chatViewModel.getEmberCampaign(),fragment.getViewLifecycleOwner());
                break;
            // Every current ViewType constant has a case above, so this is reached only by a
            // constant added without one.
            default:
                throw new IllegalArgumentException("Diary Adapter View not in list");
        }
    }

    /**
     * Switches the diary's tab through the view model rather than starting an activity.
     */
    private void openInsights(View view) {
        mainViewModel.setTab(MainActivityViewModel.DiaryTab.INSIGHTS);
    }


    /**
     * Builds one holder per view type. The header, carousel, streak and care holders receive view
     * models or handlers here, once, so those references are fixed for the holder's lifetime.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType must be a valid ordinal; any value outside 0 to 24 throws
        // ArrayIndexOutOfBoundsException here.
        ViewType type = ViewType.values()[viewType];
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case TOP_HEADER:
                viewHolder = new DeviceViewHolder(inflater.inflate(LayoutIds.diaryTopHeader, parent, false), mainViewModel, diaryHandler);
                break;
            case UPCOMING_TK_CONSULTATION:
                viewHolder = new ScheduledAppointmentsViewHolder(inflater.inflate(LayoutIds.diaryUpcomingConsultation, parent, false), mainViewModel, diaryHandler);
                break;
            case EMBER_CAMPAIGN_HOME_BANNER:
                AvatarCardBinding viewBinding = AvatarCardBinding.inflate(inflater, parent, false);
                viewHolder = new BannerViewHolder(viewBinding);
                break;
            case SELECT_DATE:
                viewHolder = new DateHeaderViewHolder(inflater.inflate(LayoutIds.diarySelectDate, parent, false), mainViewModel);
                // This event fires each time a date header holder is created, not when its buttons
                // are tapped.
                AnalyticsTracker.trackEvent("Diary Date Navigation Buttons Tapped");
                break;
            case TAKE_THE_TOUR_KARDIA_PLUS:
                viewHolder = new PromoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.takeTheTourCard, parent, false));
                break;
            case KARDIA_CARE_JOIN_EXPLORE:
                // This adapter is passed in, and the flag and background sync state are read once
                // at creation; only the flag is refreshed on bind.
                viewHolder = new KardiaCareViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(LayoutIds.kardiaCareJoinCard, parent, false), this, isKardiaCareEnabled(), mainViewModel.isBackgroundSyncOn(), AnalyticsTracker.diaryTabName);
                break;
            case CARE_PLAN_TASKS:
                viewHolder = new CarePlanDayViewHolder(inflater.inflate(LayoutIds.carePlanTasks, parent, false),
                        mainViewModel, carePlanViewModel, isKardiaCareEnabled(), CarePlanDayViewHolder.ScreenType.DIARY_SCREEN);
                break;
            case EKG:
                viewHolder = new EkgDiaryViewHolder(inflater.inflate(LayoutIds.diaryItemEkg, parent, false));
                break;

            case CHOLESTEROL:
                viewHolder = new CholesterolDiaryViewHolder(inflater.inflate(LayoutIds.diaryItemCholesterol, parent, false));
                break;
            case BP:
                viewHolder = new BpDiaryViewHolder(inflater.inflate(LayoutIds.diaryItemBp, parent, false));
                break;
            case MEDICATION:
                viewHolder = new MedicationDiaryHolder(inflater.inflate(LayoutIds.diaryItemMedication, parent, false));
                break;
            case WEIGHT:
                viewHolder = new WeightDiaryViewHolder(inflater.inflate(LayoutIds.diaryItemWeight, parent, false));
                break;
            case BLOOD_SUGAR:
                viewHolder = new BloodSugarViewHolder(inflater.inflate(LayoutIds.diaryItemBloodSugar, parent, false));
                break;
            case SYMPTOM:
                viewHolder = new SymptomDiaryViewHolder(inflater.inflate(LayoutIds.diaryItemSymptom, parent, false));
                break;
            case NOTE:
                viewHolder = new NotesDiaryHolder(inflater.inflate(LayoutIds.diaryItemNote, parent, false));
                break;
            case TK_CONSULTATION:
                viewHolder = new WelnoNiaDiaryViewHolder(inflater.inflate(LayoutIds.diaryTeleConsultation, parent, false), mainViewModel, diaryHandler);
                break;
            case ACTIVITY:
                viewHolder = new DiaryEntryViewHolder(inflater.inflate(LayoutIds.diaryItemActivity, parent, false));
                break;
            case CAROUSEL:
                // The parent's context must implement LifecycleOwner, or this cast throws.
                viewHolder = new CarouselViewHolder(RecyclerListBinding2.inflate(inflater, parent, false), (LifecycleOwner) parent.getContext(), fragment);
                break;
            case NOTIFICATIONS_SCROLL:
                // Both notification rows use the same layout and holder class; only their bind
                // cases differ.
                viewHolder = new CardCarouselHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.notificationsScroll, parent, false));
                break;
            case NOTIFICATION_SCROLL_BASIC_USER:
                // Separate view types keep these holders from being recycled into the other
                // notification row.
                viewHolder = new CardCarouselHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.notificationsScroll, parent, false));
                break;
            case ADD_NEW_ENTRY:
                viewHolder = new AddEntryViewHolder(inflater.inflate(LayoutIds.diaryAddNewEntry, parent, false), mainViewModel);
                break;
            case WHAT_IS_THIS:
                viewHolder = new DismissibleCardHolder(inflater.inflate(LayoutIds.diaryWhatIsThis, parent, false), mainViewModel);
                break;
            case STETHOSCOPE:
                viewHolder = new SpotSoundDiaryViewHolder(SpotSoundItemBinding.inflate(inflater, parent, false));
                break;
            case INSIGHT_STREAK:
                viewHolder = new StreakSectionViewHolder(CardListBinding2.inflate(inflater, parent, false), chatViewModel);
                break;
            case ASK_KARDIA_QUERY_CHIPS:
                viewHolder = new AskKardiaQueryViewHolder(AskKardiaChipScrollBinding.inflate(inflater, parent, false));
                break;
            default:
                throw new IllegalArgumentException("Diary Adapter View type not in list" + type.name());
        }
        return viewHolder;
    }

    /**
     * Hides the join card through the view model, then rebinds only the clicked row rather than
     * the whole list.
     */
    @Override
    public void onItemClicked(int position) {
        // The join card is hidden before the clicked row is rebound.
        mainViewModel.hideJoinCard();
        notifyItemChanged(position);
    }

    /**
     * Takes effect for the next campaign response delivered to either card row.
     */
    public void setHeaderCallback(CardCarouselHolder.CardActionListener headerCallback) {
        this.headerCallback = headerCallback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Setting the date alone is enough to move every date-dependent row, because the full refresh
     * rebinds all of them.
     */
    public void setSelectedDate(final DateTime newDate) {
        // The list is re-read from the view model before notifyDataSetChanged() runs, so the row
        // count and position mapping match the new date.
        selectedDate = newDate;
        items = mainViewModel.getDiaryItems();
        notifyDataSetChanged();
    }

    /**
     * Thirteen header rows (ordinals 0 to 12), one row per entry, plus the footer. With no entries
     * there are still 14 rows, and the footer sits at position 13.
     */
    @Override
    public int getItemCount() {
        return items.size() + 14;
    }

    /**
     * Must agree with onBindViewHolder's remap: both subtract 13 for entries and both treat the
     * last position as the footer.
     */
    @Override
    public int getItemViewType(int position) {
        // Header positions equal their ordinals, so for example position 9 is SELECT_DATE and
        // position 12 is ADD_NEW_ENTRY.
        if (position <= ViewType.ADD_NEW_ENTRY.ordinal()) {
            return position;
        }

        // The last position is always the footer, whatever the entry count.
        if (position == getItemCount() - 1) {
            return ViewType.KARDIA_CARE_JOIN_EXPLORE.ordinal();
        } else {
            // Entry types from the model map one to one onto entry view types, including the
            // model's SYMPTON spelling onto SYMPTOM.
            DiaryItem item = items.get(position - 13);
            switch (item.getType()) {
                case BP:
                    return ViewType.BP.ordinal();
                case WEIGHT:
                    return ViewType.WEIGHT.ordinal();
                case BLOOD_SUGAR:
                    return ViewType.BLOOD_SUGAR.ordinal();
                case TELE_CONSULTATION:
                    return ViewType.TK_CONSULTATION.ordinal();
                case EKG:
                    return ViewType.EKG.ordinal();
                case MEDICATION:
                    return ViewType.MEDICATION.ordinal();
                case NOTE:
                    return ViewType.NOTE.ordinal();
                case SYMPTON:
                    return ViewType.SYMPTOM.ordinal();
                case ACTIVITY:
                    return ViewType.ACTIVITY.ordinal();
                case STETHOSCOPE:
                    return ViewType.STETHOSCOPE.ordinal();
                case CHOLESTEROL:
                    return ViewType.CHOLESTEROL.ordinal();
                // Any entry type without a case here yields -1.
                default:
                    return -1;
            }
        }
    }
}
