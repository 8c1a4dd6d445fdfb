/*
 * Defines five zoom levels for the trend charts and, for each, the chart renderer, the small step
 * used to shift a date, the query window around a center date, how to floor a date to the start of
 * its period, and how to move a period boundary by one period. Every method switches on the
 * constant, so a new constant would reach each switch's fallback: a TimeAxisRenderer, an
 * exception, or the unchanged date.
 */
package com.evdabex.aliveecg.trends;

import app.util.Pair2;

import com.github.mikephil.charting.charts.BarLineChartBase;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public enum TimeRange {
	HOUR,
	DAY,
	WEEK,
	MONTH,
	QUARTER;

	/**
	 * WEEK, MONTH and QUARTER share the month grid renderer; DAY, HOUR and the fallback use the
	 * time axis renderer.
	 */
	public ChartRenderer createRenderer(DateTime startDate, DateTime endDate, BarLineChartBase<?> chart) {
		switch (this) {
			case QUARTER:
			case MONTH:
			case WEEK:
				return new MonthGridRenderer(chart, this, startDate, endDate);
			case DAY:
				return new TimeAxisRenderer(chart, this, startDate, endDate);
			case HOUR:
				return new TimeAxisRenderer(chart, this, startDate, endDate);
		}
		return new TimeAxisRenderer(chart, this, startDate, endDate);
	}

	public DateTime stepBackward(DateTime dateTimeMillis) {
		// Steps are much smaller than the period: one day for MONTH and QUARTER, 12 hours for
		// WEEK, one hour for DAY and 5 minutes for HOUR; stepForward uses the same sizes.
		switch (this) {
			case QUARTER:
			case MONTH:
				return dateTimeMillis.minusDays(1);
			case WEEK:
				return dateTimeMillis.minusHours(12);
			case DAY:
				return dateTimeMillis.minusHours(1);
			case HOUR:
				return dateTimeMillis.minusMinutes(5);
		}

		throw new IllegalArgumentException();
	}

	public DateTime stepForward(DateTime dateTimeMillis) {
		switch (this) {
			case QUARTER:
			case MONTH:
				return dateTimeMillis.plusDays(1);
			case WEEK:
				return dateTimeMillis.plusHours(12);
			case DAY:
				return dateTimeMillis.plusHours(1);
			case HOUR:
				return dateTimeMillis.plusMinutes(5);
		}

		throw new IllegalArgumentException();
	}

	public Pair2<DateTime, DateTime> getQueryInterval(DateTime centerDate) {
		Duration offsetLeft;
		Duration offsetRight;

		// The window is symmetric: DAY centred on noon spans midnight to midnight, and QUARTER
		// covers 90 days.
		switch (this) {
			case QUARTER:
				offsetLeft =
					offsetRight = Duration.standardDays(45);
				break;
			case MONTH:
				offsetLeft =
					offsetRight = Duration.standardDays(15);
				break;
			case WEEK:
				offsetLeft =
					offsetRight = Duration.standardDays(4);
				break;
			case DAY:
				offsetLeft =
					offsetRight = Duration.standardHours(12);
				break;
			case HOUR:
				offsetLeft =
					offsetRight = Duration.standardMinutes(30);
				break;
			default:
				throw new UnsupportedOperationException("Must implement this method for " + name());
		}

		return new Pair2<>(centerDate.minus(offsetLeft), centerDate.plus(offsetRight));
	}

	public DateTime floor(DateTime dateTimeMillis) {

		// Seconds, milliseconds and minutes are cleared first for every level.
		DateTime currentDate = new DateTime(dateTimeMillis)
				.secondOfMinute().withMinimumValue()
				.millisOfSecond().withMinimumValue()
				.minuteOfHour().withMinimumValue()
				;

		switch (this) {
			case QUARTER:
				// Quarter index from 0: May gives (5 - 1) / 3 = 1, and the date moves that many
				// steps of 91 days (365 / 4 or 366 / 4) past January 1 at midnight.
				int currentQuarter = (currentDate.getMonthOfYear() - 1) / 3;
				currentDate = currentDate.dayOfYear().withMinimumValue()
						.plusDays(currentQuarter * (currentDate.dayOfYear().getMaximumValue() / 4))
						.minuteOfHour().withMinimumValue()
						.hourOfDay().withMinimumValue()
				;
				break;
			case MONTH:
				currentDate = currentDate.dayOfMonth().withMinimumValue()
						.minuteOfHour().withMinimumValue()
						.hourOfDay().withMinimumValue()
				;
				break;
			case WEEK:
				// WEEK falls through into DAY and HOUR, so it lands on Monday at midnight; DAY
				// clears hour and minute, and HOUR only the minute.
				currentDate = currentDate.dayOfWeek().withMinimumValue();
			case DAY:
				currentDate = currentDate.hourOfDay().withMinimumValue();
			case HOUR:
				currentDate = currentDate.minuteOfHour().withMinimumValue();
				break;
		}

		return currentDate;
	}

	public DateTime retreat(DateTime currentMinDate) {
		switch (this) {
			case QUARTER:
				// A quarter step is a quarter of the year's day count, 91 days whether the year
				// has 365 or 366; the other levels move by one calendar unit, and advance mirrors
				// this.
				return currentMinDate.minusDays(currentMinDate.dayOfYear().getMaximumValue() / 4);
			case MONTH:
				return currentMinDate.minusMonths(1);
			case WEEK:
				return currentMinDate.minusWeeks(1);
			case DAY:
				return currentMinDate.minusDays(1);
			case HOUR:
				return currentMinDate.minusHours(1);
		}

		return currentMinDate;
	}

	public DateTime advance(DateTime currentMaxDate) {
		switch (this) {
			case QUARTER:
				return currentMaxDate.plusDays(currentMaxDate.dayOfYear().getMaximumValue() / 4);
			case MONTH:
				return currentMaxDate.plusMonths(1);
			case WEEK:
				return currentMaxDate.plusWeeks(1);
			case DAY:
				return currentMaxDate.plusDays(1);
			case HOUR:
				return currentMaxDate.plusHours(1);
		}

		return currentMaxDate;
	}
}
