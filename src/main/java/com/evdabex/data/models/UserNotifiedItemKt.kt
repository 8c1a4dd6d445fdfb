@file:JvmName("UserNotifiedItemKt")

package com.evdabex.data.models

/**
 * Constant for clinician review notification type
 */
const val SERVICE_TAB_CLINICIAN_REVIEW_NOTIFICATION = "service_tab_clinician_review_notification"
