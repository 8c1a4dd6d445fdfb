package com.evdabex.ecg.record;

/**
 * A target of the record component that receives the recording session.
 */
public abstract class ReadingHolder {
    EcgSession session;
}
