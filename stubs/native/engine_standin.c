/*
 * Stand-in for the recording kit's native libraries, libuniversal_monitor_jni and libkardia_ai_jni,
 * which the app loads at start (AliveEcgKit.loadLibraries). The EKG analysis engine they hold is
 * native code that isn't here: this library only lets them load, and gives the few entry points
 * that a recording passes through. The recording device itself is the Java stand-in in
 * stubs/com/evdabex/universal_monitor, which plays its input without native decoding. build/prepare.py
 * builds it into target/native under both names.
 */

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
