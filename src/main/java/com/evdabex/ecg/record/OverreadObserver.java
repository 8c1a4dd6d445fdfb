/*
 * Receives the single overread type result for a tour and forwards it to the fragment. BASIC steps
 * show the plain overread bubble, and any other step shows the credits bubble. On error the same
 * choice is made with a null type, so the fragment falls back to its default texts.
 */
package com.evdabex.ecg.record;

import com.evdabex.data.models.OverreadType;

import io.reactivex.observers.DisposableSingleObserver;

class OverreadObserver extends DisposableSingleObserver<OverreadType> {
    final EkgRecordFragment fragment;
    final EkgRecordFragment.TourStep tourStep;

    OverreadObserver(EkgRecordFragment fragment, EkgRecordFragment.TourStep tourStep) {
        this.fragment = fragment;
        this.tourStep = tourStep;
    }

    @Override
    public void onSuccess(OverreadType overreadType) {
        if (tourStep == EkgRecordFragment.TourStep.BASIC) {
            fragment.showOverreadBubble(overreadType);
        } else {
            fragment.showOverreadCreditsBubble(overreadType);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (tourStep == EkgRecordFragment.TourStep.BASIC) {
            fragment.showOverreadBubble(null);
        } else {
            fragment.showOverreadCreditsBubble(null);
        }
    }
}
