/*
 * Stand-in for the stethoscope kit's native library, libGLStethView (com.tallania.stethio.NativeBridge),
 * which isn't here. The kit's Java code reads the audio input itself (app.audio.AudioCapture) and
 * hands each block here: this library keeps the recorded samples that the recording is saved from,
 * runs the exam's biquad filter chain (loaded by app.audio.FilterLoader) over each block, and keeps
 * the sound buffers that the spectrum view is given. It draws nothing (the spectrum renderer is not
 * rebuilt), detects no heart rate (it reports 0) and holds no key: getKey returns null, so the kit's
 * API-key check refuses every key, and a recording can't start. build/prepare.py builds it into
 * target/native.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_tallania_stethio_NativeBridge_##name
#define MAX_BIQUADS 16

typedef struct { float *samples; jlong count, capacity; } Samples;
typedef struct { int count; double c[MAX_BIQUADS][5], z[MAX_BIQUADS][2]; } Filter;

static Samples recorded;
static double sampleRate = 44100, lungTarget, heartTarget, heartMinimumGain;
static int noiseCancel, debugLog;

static void append(Samples *to, const float *from, jlong n) {
    if (to->count + n > to->capacity) {
        to->capacity = (to->count + n) * 2;
        to->samples = realloc(to->samples, to->capacity * sizeof(float));
    }
    memcpy(to->samples + to->count, from, n * sizeof(float));
    to->count += n;
}

static void appendArray(JNIEnv *env, Samples *to, jfloatArray array, jlong n) {
    jfloat *values = (*env)->GetFloatArrayElements(env, array, NULL);
    append(to, values, n);
    (*env)->ReleaseFloatArrayElements(env, array, values, JNI_ABORT);
}

jlong FN(glsteth_1NEW)(JNIEnv *env, jclass cls) { return (jlong) (intptr_t) calloc(1, sizeof(Samples)); }

void FN(glsteth_1FREE)(JNIEnv *env, jclass cls, jlong handle) {
    Samples *sound = (Samples *) (intptr_t) handle;
    if (sound) free(sound->samples);
    free(sound);
}

void FN(glsteth_1addToSoundBuffer)(JNIEnv *env, jclass cls, jlong handle, jfloatArray arr, jlong start, jlong len) {
    appendArray(env, (Samples *) (intptr_t) handle, arr, (*env)->GetArrayLength(env, arr));
}

void FN(glsteth_1clearBuffer)(JNIEnv *env, jclass cls, jlong handle) { ((Samples *) (intptr_t) handle)->count = 0; }

jdouble FN(glsteth_1getEndTime)(JNIEnv *env, jclass cls, jlong handle) {
    return ((Samples *) (intptr_t) handle)->count / sampleRate;
}

/* The renderer's calls: nothing is drawn. */
void FN(glsteth_1drawSignalLine)(JNIEnv *env, jclass cls, jlong handle, jdouble start, jdouble end) { }
void FN(glsteth_1renderPowerSpectrumColours)(JNIEnv *env, jclass cls, jlong handle, jdouble lo, jdouble hi, jint texture) { }
void FN(glsteth_1setVerticalZoom)(JNIEnv *env, jclass cls, jlong handle, jfloat gain) { }
void FN(glsteth_1prepare_1to_1draw)(JNIEnv *env, jclass cls, jlong handle) { }
void FN(glsteth_1setViewPort)(JNIEnv *env, jclass cls, jlong handle, jint x, jint y) { }
void FN(glsteth_1setBackground)(JNIEnv *env, jclass cls, jlong handle, jint color) { }

jlong FN(glsteth_1filter_1NEW)(JNIEnv *env, jclass cls) { return (jlong) (intptr_t) calloc(1, sizeof(Filter)); }

void FN(glsteth_1filter_1clear)(JNIEnv *env, jclass cls, jlong handle) { memset((Filter *) (intptr_t) handle, 0, sizeof(Filter)); }

void FN(glsteth_1filter_1addBiquad)(JNIEnv *env, jclass cls, jlong handle, jdouble a0, jdouble a1, jdouble a2, jdouble b1, jdouble b2) {
    Filter *filter = (Filter *) (intptr_t) handle;
    if (filter->count == MAX_BIQUADS) return;
    double *c = filter->c[filter->count++];
    c[0] = a0; c[1] = a1; c[2] = a2; c[3] = b1; c[4] = b2;
}

/* Runs the filter's biquads in turn over the block (transposed direct form II). */
void FN(processAudio)(JNIEnv *env, jclass cls, jfloatArray buffer, jint length, jint examType, jlong handle) {
    Filter *filter = (Filter *) (intptr_t) handle;
    if (!filter) return;
    jfloat *x = (*env)->GetFloatArrayElements(env, buffer, NULL);
    for (int i = 0; i < length; i++) {
        double v = x[i];
        for (int k = 0; k < filter->count; k++) {
            double *c = filter->c[k], *z = filter->z[k], y = c[0] * v + z[0];
            z[0] = c[1] * v - c[3] * y + z[1];
            z[1] = c[2] * v - c[4] * y;
            v = y;
        }
        x[i] = (float) v;
    }
    (*env)->ReleaseFloatArrayElements(env, buffer, x, 0);
}

/* Scales the samples so that their peak reaches the lung or heart target level. */
void FN(processAudioAutoGainControl)(JNIEnv *env, jclass cls, jfloatArray audio, jint length, jint isLung, jlong handle) {
    jfloat *x = (*env)->GetFloatArrayElements(env, audio, NULL);
    double peak = 0;
    for (int i = 0; i < length; i++) peak = fmax(peak, fabs(x[i]));
    double gain = peak > 0 ? (isLung ? lungTarget : heartTarget) / peak : 1;
    if (!isLung && gain < heartMinimumGain) gain = heartMinimumGain;
    for (int i = 0; i < length; i++) x[i] = (float) (x[i] * gain);
    (*env)->ReleaseFloatArrayElements(env, audio, x, 0);
}

void FN(recordRawAudio)(JNIEnv *env, jclass cls, jfloatArray buffer, jint numChannels) {
    appendArray(env, &recorded, buffer, (*env)->GetArrayLength(env, buffer));
}

void FN(clearRecordedAudio)(JNIEnv *env, jclass cls) { recorded.count = 0; }

jfloatArray FN(recordedSamples)(JNIEnv *env, jclass cls) {
    jfloatArray result = (*env)->NewFloatArray(env, (jsize) recorded.count);
    (*env)->SetFloatArrayRegion(env, result, 0, (jsize) recorded.count, recorded.samples);
    return result;
}

void FN(initializeAudioProcessing)(JNIEnv *env, jclass cls, jint fs) { sampleRate = fs; }

/* Second-order sections from the audio EQ cookbook, normalised to a0 = 1: h = {a0, a1, a2, b1, b2}. */
static void section(double fs, double f, double q, int kind, jdoubleArray h, JNIEnv *env) {
    double w = 2 * M_PI * f / fs, alpha = sin(w) / (2 * q), cw = cos(w), norm = 1 + alpha;
    double n0 = kind == 0 ? (1 + cw) / 2 : kind == 1 ? (1 - cw) / 2 : alpha;
    double n1 = kind == 0 ? -(1 + cw) : kind == 1 ? 1 - cw : 0;
    double out[5] = {n0 / norm, n1 / norm, (kind == 2 ? -alpha : n0) / norm, -2 * cw / norm, (1 - alpha) / norm};
    (*env)->SetDoubleArrayRegion(env, h, 0, 5, out);
}

void FN(calculateHP2)(JNIEnv *env, jclass cls, jdouble fs, jdouble f1, jdouble q, jdoubleArray h) { section(fs, f1, q, 0, h, env); }
void FN(calculateLP2)(JNIEnv *env, jclass cls, jdouble fs, jdouble f1, jdouble q, jdoubleArray h) { section(fs, f1, q, 1, h, env); }
void FN(calculateBP2)(JNIEnv *env, jclass cls, jdouble fs, jdouble f1, jdouble q, jdoubleArray h) { section(fs, f1, q, 2, h, env); }

jdouble FN(calculateQFromOctaveWidth)(JNIEnv *env, jclass cls, jdouble octaves) {
    return sqrt(pow(2, octaves)) / (pow(2, octaves) - 1);
}

void FN(setActiveNoiseCancelState)(JNIEnv *env, jclass cls, jint state) { noiseCancel = state; }
void FN(stethFilter_1setLungTargetLevel)(JNIEnv *env, jclass cls, jdouble level) { lungTarget = level; }
void FN(stethFilter_1setHeartTargetLevel)(JNIEnv *env, jclass cls, jdouble level) { heartTarget = level; }
void FN(stethFilter_1setHeartMinimumGain)(JNIEnv *env, jclass cls, jdouble gain) { heartMinimumGain = gain; }
void FN(enableDebugLog)(JNIEnv *env, jclass cls, jint enabled) { debugLog = enabled; }

/* The kit's key isn't here. */
jstring FN(getKey)(JNIEnv *env, jclass cls) { return NULL; }

jdouble FN(glrate_1currentHearRate)(JNIEnv *env, jclass cls, jfloatArray audio, jint snrThreshold) { return 0; }
