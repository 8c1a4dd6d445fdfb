/*
 * Mutable settings that StethIOManagerImpl.start reads once per exam. They select the exam type,
 * which decides the filter that is loaded, and the sample type, which decides whether and how
 * finish writes a WAV file. They also hold three gain or level values that start passes to the
 * native filter.
 */
package com.tallania.stethio;

import com.tallania.stethio.enums.AudioSampleType;
import com.tallania.stethio.enums.ExamType;

/**
 * Start options must be passed to start() method in StethIOManager
 * This object contains ExamType, AudioSampleType and the filter levels.
 * Changing the filter levels might affect the filter result
 */
public class StethIOExamOption {

    private AudioSampleType audioSampleType;

    private ExamType examType;

    /**
     * These defaults apply to the no-argument and two-argument constructors. The fields are boxed,
     * but start unboxes them into native double parameters, so a null level makes start throw
     * NullPointerException.
     */
    private Float heartMinimumGain = 2.0f;
    private Float lungTargetLevel = 0.1f;
    private Float heartTargetLevel = 2.0f;

    public StethIOExamOption()
    {
        // No-argument default is a heart exam with raw audio, using the three default levels
        // above.
        examType = ExamType.HEART;
        audioSampleType = AudioSampleType.RAW_AUDIO;
    }

    /**
     * Keeps the default filter levels; only the two types are set.
     */
    public StethIOExamOption(ExamType examType, AudioSampleType audioSampleType)
    {
        this.examType = examType;
        this.audioSampleType = audioSampleType;
    }

    /**
     * Every field is taken as given. Any level passed as null must be replaced before the option
     * reaches start.
     */
    public StethIOExamOption(ExamType examType, AudioSampleType audioSampleType, Float heartMinimumGain, Float lungTargetLevel, Float heartTargetLevel)
    {
        this.examType = examType;
        this.audioSampleType = audioSampleType;
        this.heartMinimumGain = heartMinimumGain;
        this.lungTargetLevel = lungTargetLevel;
        this.heartTargetLevel = heartTargetLevel;
    }

    public AudioSampleType getAudioSampleType() {
        return audioSampleType;
    }

    public ExamType getExamType() {
        return examType;
    }

    public Float getHeartMinimumGain() {
        return heartMinimumGain;
    }

    public Float getHeartTargetLevel() {
        return heartTargetLevel;
    }

    public Float getLungTargetLevel() {
        return lungTargetLevel;
    }
    /**
     * Changes made through setters after start has run do not affect the running exam, because
     * start copies each value out at once.
     */
    public void setAudioSampleType(AudioSampleType audioSampleType) {
        this.audioSampleType = audioSampleType;
    }

    public void setExamType(ExamType examType) {
        this.examType = examType;
    }

    public void setHeartMinimumGain(Float heartMinimumGain) {
        this.heartMinimumGain = heartMinimumGain;
    }

    public void setHeartTargetLevel(Float heartTargetLevel) {
        this.heartTargetLevel = heartTargetLevel;
    }

    public void setLungTargetLevel(Float lungTargetLevel) {
        this.lungTargetLevel = lungTargetLevel;
    }
}
