/*
 * Stand-in for the recording kit's native libraries, libuniversal_monitor_jni and libkardia_ai_jni,
 * which the app loads at start (AliveEcgKit.loadLibraries). The EKG analysis engine they hold is
 * native code that isn't here: this library only lets them load, and gives the few entry points
 * that a recording and its report pass through. The recording device itself is the Java stand-in in
 * stubs/com/evdabex/universal_monitor, which plays its input without native decoding. build/prepare.py
 * builds it into target/native under both names.
 */
#include <jni.h>

/* The recordings' resolution: the recorder writes 500 nV a unit in each file's fmt chunk. */
#define NANOVOLTS_PER_UNIT 500.0

/* BLEDevice: the decoding of the device's data; the Java stand-in plays the signal instead. */
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_init(void *env, void *self) {}
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_configureDevice(void *env, void *self, int mode, int rate) {}
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_deviceDisconnected(void *env, void *self) {}
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_processAudioSamples(void *env, void *self, void *samples, int length) {}
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_receiveData(void *env, void *self, void *data) {}
void Java_com_evdabex_universal_1monitor_devices_BLEDevice_updateRSSI(void *env, void *self, float rssi) {}

/*
 * Classifier: no analysis is run, so a file's determination gives no result (null); the app's code
 * then keeps the recording as unanalysed.
 */
void Java_com_evdabex_kardia_1ai_Classifier_init(void *env, void *self, unsigned char algSuite, unsigned char noise) {}
void Java_com_evdabex_kardia_1ai_Classifier_dispose(void *env, void *self) {}
void *Java_com_evdabex_kardia_1ai_Classifier_determinationFromFile(void *env, void *self, void *path) { return 0; }

/* ECGSignalATC: a recording's samples in millivolts. */
jdoubleArray Java_com_evdabex_ecgcore_ECGSignalATC_convertSamplesToMV(JNIEnv *env, jobject self, jshortArray signal) {
    jsize n = (*env)->GetArrayLength(env, signal);
    jshort *samples = (*env)->GetShortArrayElements(env, signal, NULL);
    jdoubleArray out = (*env)->NewDoubleArray(env, n);
    jdouble *mv = (*env)->GetDoubleArrayElements(env, out, NULL);
    for (jsize i = 0; i < n; i++) {
        mv[i] = samples[i] * NANOVOLTS_PER_UNIT / 1000000.0;
    }
    (*env)->ReleaseDoubleArrayElements(env, out, mv, 0);
    (*env)->ReleaseShortArrayElements(env, signal, samples, JNI_ABORT);
    return out;
}

/* StandardOfflineFilter: the engine's filter isn't here; the signal is handed on unfiltered. */
jdoubleArray Java_com_evdabex_kardia_1ai_StandardOfflineFilter_filterImpl(JNIEnv *env, jobject self, jdoubleArray samples, jint rate, jint mains) {
    jsize n = (*env)->GetArrayLength(env, samples);
    jdoubleArray out = (*env)->NewDoubleArray(env, n);
    jdouble *values = (*env)->GetDoubleArrayElements(env, samples, NULL);
    (*env)->SetDoubleArrayRegion(env, out, 0, n, values);
    (*env)->ReleaseDoubleArrayElements(env, samples, values, JNI_ABORT);
    return out;
}
