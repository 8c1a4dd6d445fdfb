package com.evdabex.ecg.record;

/**
 * A target of the record component that receives the recording session as its source.
 */
public abstract class ResultHolder {
    EcgSession source;
}
