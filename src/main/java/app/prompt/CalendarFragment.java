/*
 * A month calendar fragment tied to the activity's MainActivityViewModel. onResume takes the
 * displayed month from the stored selected date, and refreshCalendar redraws the label, the
 * per-day record map and the state of the next-month button. The previous and next buttons shift
 * displayedMonth and redraw. Picking a day stores its start of day in the view model and removes
 * the fragment. onCreateView must run before onResume, because it assigns the views and the view
 * model that refreshCalendar uses.
 */
package app.prompt;

import app.util2.ClickListener;
import app.util2.DateTimeUtil;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.evdabex.alivecorcalendar.EvdabexCalendarView;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;
import com.evdabex.aliveecg.ColorIds;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.LayoutIds2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import com.evdabex.telekardia.utils.AppUtils;

import app.calendar2.CalendarCallback;

import logging.Logger2;

import org.joda.time.DateTime;

public class CalendarFragment extends Fragment implements CalendarCallback {

    View nextButton;
    EvdabexCalendarView calendarView;
    TextView monthLabel;
    ImageView nextIcon;

    private MainActivityViewModel calendarViewModel;
    /**
     * This value is changed in place by Calendar.add. It is created in onResume, either from the
     * selected date or as the current time.
     */
    private Calendar displayedMonth;

    /**
     * commitAllowingStateLoss lets this run after the activity has saved its state without
     * throwing. If that happens, the removal can be lost on restore.
     */
    public void finishSelection() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        calendarViewModel.showNavViewDefault();
    }

    /**
     * Calendar.add moves across year boundaries, so going back one month from January gives
     * December of the previous year.
     */
    public void showPreviousMonth() {
        displayedMonth.add(Calendar.MONTH, -1);
        refreshCalendar(displayedMonth);
    }

    public void showNextMonth() {
        displayedMonth.add(Calendar.MONTH, 1);
        refreshCalendar(displayedMonth);
    }

    /**
     * Calendar.MONTH is zero-based on both sides, so the comparison stays consistent. When the
     * displayed month and year equal the current ones, both tests are false and the button is
     * disabled.
     */
    private void updateNextButtonState(Calendar cal) {
        int calMonth = cal.get(Calendar.MONTH);
        int calYear = cal.get(Calendar.YEAR);
        Calendar now = Calendar.getInstance();
        int nowMonth = now.get(Calendar.MONTH);
        int nowYear = now.get(Calendar.YEAR);

        // Trace: if today is in month 5 and month 3 of the same year is displayed, then nowMonth >
        // calMonth and the button is enabled. If month 5 is displayed, neither test is true, so
        // the button is disabled.
        if (nowYear > calYear || nowMonth > calMonth) {
            nextButton.setEnabled(true);
            nextIcon.setColorFilter(ContextCompat.getColor(requireActivity(), ColorIds.iconEnabled), PorterDuff.Mode.SRC_IN);
        } else {
            nextButton.setEnabled(false);
            nextIcon.setColorFilter(ContextCompat.getColor(requireActivity(), ColorIds.iconDisabled), PorterDuff.Mode.SRC_IN);
        }
    }

    public void refreshCalendar(Calendar cal) {
        monthLabel.setText(DateTimeUtil.formatMonthYear(cal));

        // The returned map may be null. The unlocked branch below replaces null with an empty map
        // before handing it to the view.
        HashMap<String, Integer> recordMap = calendarViewModel.fetchSummaryHistory(new DateTime(cal.getTime()), 3);
        // With no selected date, the current time stands in as the selection. Locale.US fixes the
        // Calendar's week rules whatever the device locale is.
        Calendar selectedDate = calendarViewModel.getSelectedDateLiveData().getValue() != null ?
                calendarViewModel.getSelectedDateLiveData().getValue().toCalendar(Locale.US) :
                Calendar.getInstance();
                // While the app is locked, an empty map is passed so that no record data reaches
                // the calendar view.
                if(AppUtils.isLocked())
                {
                    HashMap newMap=new HashMap();
                    calendarView.setupCalendar(cal, selectedDate, newMap, this);
                }
                else
                {
                    calendarView.setupCalendar(cal, selectedDate, (recordMap == null) ? new HashMap<>() : recordMap, this);
                }


        updateNextButtonState(cal);
    }

    @Override
    public void onDateSelected(Calendar cal) {
        System.out.println("Callback selected date is : " + cal.getTime());
        // Only the start of the picked day is stored, and the fragment then closes through the
        // same path as the close button.
        calendarViewModel.setSelectedDate(DateTimeUtil.startOfDayFromCalendar(cal));
        finishSelection();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(LayoutIds2.calendarFragment, container, false);
        calendarView = view.findViewById(ResourceIds.calendarView);
        monthLabel = view.findViewById(ResourceIds.monthLabel);
        nextButton = view.findViewById(ResourceIds.nextMonthButton);
        nextIcon = view.findViewById(ResourceIds.nextMonthIcon);


        view.findViewById(ResourceIds.nextMonthButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showNextMonth();
            }
        });
        view.findViewById(ResourceIds.previousMonthButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showPreviousMonth();
            }
        });
        view.findViewById(ResourceIds.calendarClose).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                finishSelection();
            }
        });

        // Clicks can only arrive after this method returns, so assigning the view model last is
        // enough for the click handlers and for onResume.
        calendarViewModel = new ViewModelProvider(requireActivity()).get(MainActivityViewModel.class);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the view follows the latest selection. When it is null,
        // displayedMonth keeps its previous value (the current month on first show) and the
        // calendar is not redrawn.
        DateTime dt = calendarViewModel.getSelectedDateLiveData().getValue();
        if (dt != null) {
            displayedMonth = DateTimeUtil.toCalendarStartOfDay(dt);
            refreshCalendar(displayedMonth);
        } else {
            Logger2.log("Calendar viewModel selected date is null!");
            if (displayedMonth == null) {
                displayedMonth = Calendar.getInstance();
            }
        }
    }
}
