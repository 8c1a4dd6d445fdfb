/*
 * Records an optional current appointment and a group of boolean flags about where a flow started
 * and what it is doing. The flags are independent fields with no rule tying them together. The
 * only derived value, isToReschedule, is true when either reschedule flag is set. Being
 * Serializable, the whole object, including currentAppointment, can be written out and restored as
 * one unit.
 */
package com.evdabex.telekardia.models.network;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure. Adding or
 * removing a field changes it, and copies serialized before that change then fail to read back.
 */
public class WelnoNiaNavigationInfo implements Serializable {

    /**
     * When this instance is serialized, this must hold a Serializable object, or Java throws
     * NotSerializableException; null is allowed.
     */
    private ScheduledAppointmentInfo currentAppointment;

    /**
     * Primitive booleans, so every flag starts false and is never null.
     */
    private boolean isBookAppointment;
    private boolean isFollowUp;
    private boolean isFromRebook;
    private boolean isRescheduleFromCanceled;
    private boolean isRescheduleFromScheduled;
    private boolean isFromViewDetailsScreen;
    private boolean fromCardBooking;
    /**
     * This flag and isFromKardiaHome are separate fields; setting one does not clear the other.
     */
    private boolean isFromTeleKardiaHome;
    private boolean isFromKardiaHome;
    private boolean isFromInstantAnalysis;
    private boolean isRetryPayment;
    private boolean isRetryPaymentFromPaymentScreen;

    public ScheduledAppointmentInfo getCurrentAppointment() {
        return currentAppointment;
    }

    public boolean isBookAppointment() {
        return isBookAppointment;
    }

    public boolean isFollowUp() {
        return isFollowUp;
    }

    public boolean isFromCardBooking() {
        return fromCardBooking;
    }

    public boolean isFromInstantAnalysis() {
        return isFromInstantAnalysis;
    }

    public boolean isFromKardiaHome() {
        return isFromKardiaHome;
    }

    public boolean isFromRebook() {
        return isFromRebook;
    }

    public boolean isFromTeleKardiaHome() {
        return isFromTeleKardiaHome;
    }

    public boolean isFromViewDetailsScreen() {
        return isFromViewDetailsScreen;
    }

    public boolean isRescheduleFromCanceled() {
        return isRescheduleFromCanceled;
    }

    public boolean isRescheduleFromScheduled() {
        return isRescheduleFromScheduled;
    }

    public boolean isRetryPayment() {
        return isRetryPayment;
    }

    public boolean isRetryPaymentFromPaymentScreen() {
        return isRetryPaymentFromPaymentScreen;
    }

    /**
     * True if the reschedule started from either a scheduled or a canceled appointment. For
     * example, isRescheduleFromCanceled true with isRescheduleFromScheduled false gives true, and
     * both false gives false.
     */
    public boolean isToReschedule(){
        return isRescheduleFromScheduled || isRescheduleFromCanceled;
    }

    public void setBookAppointment(boolean bookAppointment) {
        isBookAppointment = bookAppointment;
    }

    public void setCurrentAppointment(ScheduledAppointmentInfo currentAppointment) {
        this.currentAppointment = currentAppointment;
    }

    public void setFollowUp(boolean followUp) {
        isFollowUp = followUp;
    }

    public void setFromCardBooking(boolean fromCardBooking) {
        this.fromCardBooking = fromCardBooking;
    }

    public void setFromInstantAnalysis(boolean fromInstantAnalysis) {
        isFromInstantAnalysis = fromInstantAnalysis;
    }

    public void setFromKardiaHome(boolean fromKardiaHome) {
        isFromKardiaHome = fromKardiaHome;
    }

    public void setFromRebook(boolean fromRebook) {
        isFromRebook = fromRebook;
    }

    public void setFromTeleKardiaHome(boolean fromTeleKardiaHome) {
        isFromTeleKardiaHome = fromTeleKardiaHome;
    }

    public void setFromViewDetailsScreen(boolean fromViewDetailsScreen) {
        isFromViewDetailsScreen = fromViewDetailsScreen;
    }

    public void setRescheduleFromCanceled(boolean rescheduleFromCanceled) {
        isRescheduleFromCanceled = rescheduleFromCanceled;
    }

    public void setRescheduleFromScheduled(boolean rescheduleFromScheduled) {
        isRescheduleFromScheduled = rescheduleFromScheduled;
    }

    public void setRetryPayment(boolean retryPayment) {
        isRetryPayment = retryPayment;
    }

    public void setRetryPaymentFromPaymentScreen(boolean retryPaymentFromPaymentScreen) {
        isRetryPaymentFromPaymentScreen = retryPaymentFromPaymentScreen;
    }
}
