package com.evdabex.ecg.record;

/**
 * A target of the record component that receives the recording session and the record helpers.
 */
public abstract class InjectableTarget {
    EcgSession session;
    EcgUtils utils;
}
