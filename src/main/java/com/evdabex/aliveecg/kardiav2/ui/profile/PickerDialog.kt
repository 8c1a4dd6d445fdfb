package com.evdabex.aliveecg.kardiav2.ui.profile

import android.app.DatePickerDialog
import android.content.Context

/*
 * DatePickerDialog without a date-set listener; the caller sets the dialog buttons.
 */

class PickerDialog(
    year: Int,
    month: Int,
    dayOfMonth: Int,
    context: Context,
    theme: Int
) : DatePickerDialog(
    context,
    theme,
    null, year, month,
    dayOfMonth
)
