/*
 * Lists four transcription states as plain constants with no fields or behaviour.
 */
package com.evdabex.data.models;

public enum TranscriptionStatus {

    NO_VOICE, NEED_UPLOAD, DONE,

    NEED_CLEANUP
}
