/*
 * Holds one appointment time-slot label with a selection flag that callers flip in place; the
 * no-argument constructor leaves the label null and the flag false.
 */
package com.evdabex.telekardia.models;

public class AppointmentTimeSlots {

    private String timeSlot;
    private boolean isSelected;

    public AppointmentTimeSlots(String timeSlot, boolean isSelected) {
        this.timeSlot = timeSlot;
        this.isSelected = isSelected;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public AppointmentTimeSlots(){}
}
