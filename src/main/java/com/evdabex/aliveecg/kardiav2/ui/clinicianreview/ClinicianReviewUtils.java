/*
 * Defines an empty final class with no members that cannot be subclassed.
 */
package com.evdabex.aliveecg.kardiav2.ui.clinicianreview;

public final class ClinicianReviewUtils {
}
