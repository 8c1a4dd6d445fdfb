/*
 * Declares three user kinds, with ordinals in declaration order starting at Primary.
 */
package com.evdabex.data.local.model;

public enum RecordedUserType {
    Primary,
    NewGuest,
    ExistingGuest,
}
