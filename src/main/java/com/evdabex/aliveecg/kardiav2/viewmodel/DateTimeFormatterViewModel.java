/*
 * Holds display text for a date, a time and a title as LiveData for observers. updateDate and
 * updateTime format a Date through DateTimeUtil as a long date and a 12-hour time, then post the
 * text, so they may run on any thread. setTitle uses setValue and so must be called on the main
 * thread.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel;

import app.util2.DateTimeUtil;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Date;

public class DateTimeFormatterViewModel extends ViewModel {

    private final MutableLiveData<String> dateText = new MutableLiveData<>();
    private final MutableLiveData<String> timeText = new MutableLiveData<>();
    private final MutableLiveData<String> title = new MutableLiveData<>();

    public void updateDate(Date date) {
        String s = DateTimeUtil.formatLongDate(date);
        dateText.postValue(s);
    }

    public void setTitle(String s) {
        title.setValue(s);
    }

    public void updateTime(Date date) {
        String s = DateTimeUtil.formatTime12h(date);
        timeText.postValue(s);
    }

    public LiveData<String> getDateText() {
        return dateText;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData<String> getTimeText() {
        return timeText;
    }
}
