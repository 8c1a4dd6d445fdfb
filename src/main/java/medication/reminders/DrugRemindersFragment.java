package medication.reminders;

import app.util2.ClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.prefs.TimeOfDayPreference;
import com.evdabex.aliveecg.presenter.medication.EditMedicationsActivity;
import com.evdabex.aliveecg.presenter.medication.MedicationAdapter;
import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;
import support.ids.MenuIds;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugLog;
import com.evdabex.data.models.DrugPlan;
import com.evdabex.data.models.DrugReminder;
import com.evdabex.data.models.MedicationShape;

import app.util.Pair2;
import app.repository.DrugRepository;
import analytics.Optional2;
import logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;
import org.reactivestreams.Publisher;

public class DrugRemindersFragment extends Fragment {

    private ScrollView scrollView;

    private LinearLayout reminderList;

    private View emptyView;

    private View addMedicationView;

    private View addMedicationButton;

    private ProgressBar progressBar;

    private Disposable loadDisposable;

    private final Map<String, DrugData> changedDrugData = new HashMap();

    private final Map<String, Boolean> checkedStates = new HashMap();

    private final Map<String, Integer> checkedCounts = new HashMap();

    private LocalDate date;

    private void handleReminderChecked(DrugData data, String period, ViewGroup container, List drugs, CompoundButton buttonView, boolean isChecked) {
        this.changedDrugData.put(reminderKey(data.plan.getClientUuid(), period), data);
        this.checkedStates.put(reminderKey(data.plan.getClientUuid(), period), isChecked);
        int checkedCount = this.checkedCounts.get(period);
        checkedCount += isChecked ? 1 : -1;
        this.checkedCounts.put(period, checkedCount);
        this.updateSectionBackground(container, drugs, checkedCount, period);
    }

    class DrugData {
        final DrugPlan plan;
        final DrugLog log;
        final Drug drug;
        final String period;

        DrugData(String period, Drug drug, DrugPlan plan, DrugLog log) {
            this.period = period;
            this.plan = plan;
            this.log = log;
            this.drug = drug;
        }

        @Override
        public String toString() {
            return "DrugData{reminderPeriod='" + this.period + "', drugPlan=" + this.plan + ", undeletedDrugLog=" + this.log + '}';
        }
    }


    public static DrugRemindersFragment createForDate(LocalDate date) {
        DrugRemindersFragment fragment = new DrugRemindersFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.getArguments() != null && this.getArguments().containsKey("date")) {
            this.date = (LocalDate) this.getArguments().getSerializable("date");
        } else {
            throw new IllegalArgumentException("This Fragment needs a date to show.  Use createForDate()");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.drugRemindersFragment, container, false);
        this.scrollView = (ScrollView) root.findViewById(ResourceIds.scrollView);
        this.reminderList = (LinearLayout) root.findViewById(ResourceIds.reminderList);
        this.emptyView = root.findViewById(ResourceIds.emptyView);
        this.addMedicationView = root.findViewById(ResourceIds.addMedication);
        this.addMedicationButton = root.findViewById(ResourceIds.addMedicationButton);
        this.progressBar = (ProgressBar) root.findViewById(ResourceIds.progressBar);
        this.addMedicationView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                DrugRemindersFragment.onEditClicked(DrugRemindersFragment.this);
            }
        });
        this.addMedicationButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                DrugRemindersFragment.onEditClicked(DrugRemindersFragment.this);
            }
        });
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.medicationReminders, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds.editMedications) {
            this.startActivity(new Intent(this.getContext(), EditMedicationsActivity.class));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.loadPlans(this.date);
    }

    @Override
    public void onStop() {
        this.disposeLoad();
        this.saveDrugLogs();
        super.onStop();
    }

    private void disposeLoad() {
        if (this.loadDisposable != null && !this.loadDisposable.isDisposed()) {
            this.loadDisposable.dispose();
        }

    }

    private Flowable<DrugData> queryDrugPlans(final LocalDate day, final String period) {
        final DrugRepository repository = DrugRepository.getInstance(this.getContext());
        return repository.getRemindersForDate(day, period).compose((r) -> repository.pairPlansWithDrugs(r)).sorted(
                (pair1, pair2) -> this.compareDrugs(pair1, pair2)
        ).concatMapEager((pair) -> this.loadDrugLog(repository, period, day, pair));
    }

    private Publisher<DrugData> loadDrugLog(DrugRepository repository, String period, LocalDate day, Pair2<Drug, DrugPlan> pair) throws Exception {
        return repository.getDrugLogsForPlan(pair.second, pair.second.findReminder(period, day), day).firstElement().toFlowable()
                .map(Optional2::new)
                .defaultIfEmpty(Optional2.empty())
                .map((log) -> DrugRemindersFragment.this.createDrugData(period, pair, log)
                ).subscribeOn(Schedulers.io());
    }

    private int compareDrugs(final Pair2<Drug, DrugPlan> pair1, final Pair2<Drug, DrugPlan> pair2) {
        return this.getDrugName(pair1).compareTo(this.getDrugName(pair2));
    }

    private String getDrugName(Pair2<Drug, DrugPlan> pair) { return pair.first.getName(); }

    private DrugData createDrugData(String period, Pair2<Drug, DrugPlan> pair, Optional2<DrugLog> log) throws Exception {
        return new DrugData(period, pair.first, pair.second, log.getValue());
    }

    private static void logLoadedMorning(DrugData data) throws Exception {
        Logger2.d("loaded MORNING plan %s", data);
    }

    private static void groupByPeriod(Map<String, List<DrugData>> accumulator, DrugData data) throws Exception {
        List periodList = (List) accumulator.get(data.period);
        if (periodList == null) {
            periodList = new ArrayList();
            accumulator.put(data.period, periodList);
        }

        periodList.add(data);
    }

    private static void logLoadError(LocalDate date, Throwable error) throws Exception {
        Logger2.i(error, "Could not load plans for date %s", date);
    }

    private void onLoadComplete(Map<String, List<DrugData>> accumulator) throws Exception {
        Logger2.d("Drugs load complete.  Got %d records", accumulator.size());
        this.showPlans(accumulator);
    }

    private static void logWrittenLog(DrugLog log) throws Exception {
        Logger2.d("Wrote drug log %s", log);
    }

    private static void logUpdateError(Throwable error) throws Exception {
        Logger2.i(error, "Swallowed error attempting to update logs");
    }

    private void loadPlans(LocalDate date) {
        final Map<String, List<DrugData>> accumulator = new HashMap();
        this.disposeLoad();
        Logger2.d("loadPlans: Loading plans for date %s", date);
        this.progressBar.setVisibility(View.VISIBLE);
        this.scrollView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);

        final Flowable<DrugData> morning = this.queryDrugPlans(date, "morning").doOnNext((data) -> {
            logLoadedMorning(data);
        });
        final Flowable<DrugData> midday = this.queryDrugPlans(date, "midday");
        final Flowable<DrugData> evening = this.queryDrugPlans(date, "evening");
        final Flowable<DrugData> bedtime = this.queryDrugPlans(date, "bedtime");
        this.loadDisposable = Flowable.merge(morning, midday, evening, bedtime).serialize().observeOn(AndroidSchedulers.mainThread()).subscribe((data) -> {
            groupByPeriod(accumulator, data);
        }, (e) -> {
            logLoadError(date, e);
            this.showPlans(accumulator);
        }, () -> onLoadComplete(accumulator));
    }

    private CharSequence getPeriodLabel(String reminderPeriod) {
        int labelId;
        switch (reminderPeriod) {
            case "morning":
                labelId = StringResources.periodMorning;
                break;
            case "midday":
                labelId = StringResources.periodMidday;
                break;
            case "evening":
                labelId = StringResources.periodEvening;
                break;
            case "bedtime":
                labelId = StringResources.periodBedtime;
                break;
            default:
                throw new IllegalArgumentException("reminderPeriod must be one of DrugReminder.PERIOD_*");
        }

        return this.getString(labelId);
    }

    private CharSequence getPeriodTime(String reminderPeriod) {
        String timeKey;
        switch (reminderPeriod) {
            case "morning":
                timeKey = "medication_period_morning";
                break;
            case "midday":
                timeKey = "medication_period_midday";
                break;
            case "evening":
                timeKey = "medication_period_evening";
                break;
            case "bedtime":
                timeKey = "medication_period_bedtime";
                break;
            default:
                throw new IllegalArgumentException("reminderPeriod must be one of DrugReminder.PERIOD_*");
        }

        SharedPreferences prefs = AppPreferencesActivity.getDefaultPrefs();
        int millisOfDay = prefs.getInt(timeKey, 0);
        LocalTime localTime = LocalTime.fromMillisOfDay(millisOfDay);
        DateTimeFormatter printer = DateFormat.is24HourFormat(this.getActivity()) ? TimeOfDayPreference.TIME_FORMAT_24H : TimeOfDayPreference.TIME_FORMAT_12H;
        return printer.print(localTime);
    }

    private void showPlans(Map<String, List<DrugData>> data) {
        this.progressBar.setVisibility(View.GONE);
        if (data.isEmpty()) {
            this.scrollView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setAlpha(0.0F);
            this.emptyView.animate().alpha(1.0F).start();
            this.clearReminders();
        } else {
            this.scrollView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            this.scrollView.setAlpha(0.0F);
            this.scrollView.animate().alpha(1.0F).start();
            this.clearReminders();
            this.addPeriodSection("morning", this.reminderList, (List) data.get("morning"));
            this.addPeriodSection("midday", this.reminderList, (List) data.get("midday"));
            this.addPeriodSection("evening", this.reminderList, (List) data.get("evening"));
            this.addPeriodSection("bedtime", this.reminderList, (List) data.get("bedtime"));
        }
    }

    private void addPeriodSection(String reminderPeriod, ViewGroup container, List<DrugData> drugs) {
        if (drugs != null && !drugs.isEmpty()) {
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            ViewGroup periodContent = this.inflateSection(reminderPeriod, container, inflater);
            int checkedCount = 0;
            Iterator iterator = drugs.iterator();

            while (iterator.hasNext()) {
                DrugData state = (DrugData) iterator.next();
                View rowLayout = this.inflateDrugRow(inflater, periodContent, state.drug, state.plan);
                ViewGroup periodRows = periodContent.findViewById(ResourceIds.periodRows);
                periodRows.addView(rowLayout);
                if (null != state.log) {
                    ((CompoundButton) rowLayout.findViewById(ResourceIds.takenCheckBox)).setChecked(true);
                    ++checkedCount;
                }

                CompoundButton checkBox = (CompoundButton) rowLayout.findViewById(ResourceIds.takenCheckBox);
                checkBox.setOnCheckedChangeListener(new ReminderCheckedListener(this, state, reminderPeriod, periodContent, drugs));
                rowLayout.setOnClickListener(new ClickListener() {
                    @Override
                    public void doClick(View v) {
                        checkBox.toggle();
                    }
                });
            }

            this.checkedCounts.put(reminderPeriod, checkedCount);
            this.updateSectionBackground(periodContent, drugs, checkedCount, reminderPeriod);
            container.addView(periodContent);
        } else {
            Logger2.d("No reminders for period [%s]", reminderPeriod);
        }

    }

    private View inflateDrugRow(LayoutInflater inflater, ViewGroup container, Drug drug, DrugPlan plan) {
        View rowLayout = inflater.inflate(LayoutIds2.drugReminderRow, container, false);
        ((TextView) rowLayout.findViewById(ResourceIds.drugName)).setText(drug.getName());
        ((TextView) rowLayout.findViewById(ResourceIds.dosageForm)).setText(drug.getDosageForm());
        ((TextView) rowLayout.findViewById(ResourceIds.drugStrength)).setText(MedicationAdapter.formatStrengths(this.getContext(), drug));
        MedicationShape shape = MedicationShape.lookup(plan.getShape());

        if (null == shape) {
            shape = MedicationShape.lookup(plan.getShape());
        }

        if (null != shape) {
            rowLayout.findViewById(ResourceIds.shapeContainer).setVisibility(View.VISIBLE);
            rowLayout.findViewById(ResourceIds.shapePlaceholder).setVisibility(View.GONE);
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeLeft)).setImageResource(shape.drawableLeft);
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeOverlayLeft)).setImageResource(shape.drawableOverlayLeft);
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeRight)).setImageResource(shape.drawableRight);
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeOverlayRight)).setImageResource(shape.drawableOverlayRight);
            Pair2<String, String> colors = new Pair2<>(plan.getPrimaryColor(), plan.getSecondaryColor());
            String primaryColor = colors.first;
            String secondaryColor = colors.second;
            if (null == primaryColor) {
                primaryColor = "#ffffff";
            }

            if (null == secondaryColor) {
                secondaryColor = primaryColor;
            }

            String leftColor = primaryColor;
            String rightColor = shape.isDoubleSided ? secondaryColor : primaryColor;
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeLeft)).setColorFilter(Color.parseColor(leftColor));
            ((ImageView) rowLayout.findViewById(ResourceIds.shapeRight)).setColorFilter(Color.parseColor(rightColor));
        } else {
            rowLayout.findViewById(ResourceIds.shapeContainer).setVisibility(View.GONE);
            rowLayout.findViewById(ResourceIds.shapePlaceholder).setVisibility(View.VISIBLE);
        }

        return rowLayout;
    }

    private void updateSectionBackground(View periodContent, List<DrugData> drugs, int checkedCount, String reminderPeriod) {
        String currentPeriod = DrugReminder.reminderPeriodAt(DateTime.now());
        if (this.date.isAfter(LocalDate.now())) {
            if (checkedCount == 0) {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundUpcoming);
            } else if (checkedCount == drugs.size()) {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundComplete);
            } else {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundIncomplete);
            }
        } else {
            if (this.date.isBefore(LocalDate.now())) {
                if (checkedCount == drugs.size()) {
                    periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundComplete);
                } else {
                    periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundIncomplete);
                }

                return;
            }


            if (currentPeriod.equals(reminderPeriod) && checkedCount == 0) {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundDue);
            } else if (isPeriodAfter(currentPeriod, reminderPeriod) && checkedCount == 0) {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundUpcoming);
            } else if (checkedCount == drugs.size()) {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundComplete);
            } else {
                periodContent.findViewById(ResourceIds.periodBackground).setBackgroundResource(DrawableResources.periodBackgroundIncomplete);
            }
        }

    }

    private boolean isPeriodAfter(String past, String future) {
        List<String> reminderOrder = new ArrayList();
        reminderOrder.add("morning");
        reminderOrder.add("midday");
        reminderOrder.add("evening");
        reminderOrder.add("bedtime");
        int indexPast = reminderOrder.indexOf(past);
        return reminderOrder.indexOf(future) > indexPast;
    }

    private static String reminderKey(String drugUuid, String period) {
        return drugUuid + period;
    }

    private ViewGroup inflateSection(String period, ViewGroup container, LayoutInflater inflater) {
        ViewGroup sectionRoot = (ViewGroup) inflater.inflate(LayoutIds2.periodSection, this.reminderList, false);
        TextView periodTimeView = (TextView) sectionRoot.findViewById(ResourceIds.periodTime);
        TextView periodLabel = (TextView) sectionRoot.findViewById(ResourceIds.periodLabel);
        periodLabel.setText(this.getPeriodLabel(period));
        periodTimeView.setText(this.getPeriodTime(period));
        return sectionRoot;
    }

    private void saveDrugLogs() {
        List<DrugLog> unsaved = new ArrayList();
        for (Map.Entry<String, Boolean> entry : this.checkedStates.entrySet()) {
            DrugData data = this.changedDrugData.get(entry.getKey());
            Boolean checked = entry.getValue();
            if (!checked && null != data.log) {
                data.log.markDeletedNow();
                data.log.setDirty(true);
                unsaved.add(data.log);
                continue;
            }

            if (checked && null == data.log) {
                DrugLog log = DrugLog.createFromPlan(data.plan.findReminder(data.period, this.date), data.plan, DateTime.now().withDate(this.date));
                log.setDirty(true);
                unsaved.add(log);
            }
        }

        // Handed on to be saved: the rows that the next load shows hold these logs.
        this.checkedStates.clear();
        this.changedDrugData.clear();
        Flowable.just(unsaved).flatMap(DrugRepository.getInstance(this.getActivity())::uploadDirtyLogs).doOnNext(DrugRemindersFragment::logWrittenLog).doOnError(DrugRemindersFragment::logUpdateError).subscribeOn(Schedulers.io()).ignoreElements().onErrorComplete().subscribe();
    }

    private void clearReminders() {
        this.reminderList.removeAllViews();
    }

    public static void onReminderChecked(DrugRemindersFragment fragment, DrugData data, String period, ViewGroup container, List drugs, CompoundButton buttonView, boolean isChecked) {
        fragment.handleReminderChecked(data, period, container, drugs, buttonView, isChecked);
    }

    public LocalDate getDate() {
        return this.date;
    }

    static void onEditClicked(DrugRemindersFragment fragment) {
        fragment.openEditMedications();
    }

    private void openEditMedications() {
        Intent editIntent = new Intent(this.getContext(), EditMedicationsActivity.class);
        editIntent.putExtra("start at search", true);
        this.startActivity(editIntent);
    }
}
