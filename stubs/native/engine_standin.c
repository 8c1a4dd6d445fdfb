/*
 * Stand-in for the recording kit's native libraries, libuniversal_monitor_jni and libkardia_ai_jni,
 * which the app loads at start (AliveEcgKit.loadLibraries). The EKG analysis engine they hold is
 * native code that isn't here; this empty library only lets them load. The recording device itself
 * is the Java stand-in in stubs/com/evdabex/universal_monitor. build/prepare.py builds it into
 * target/native under both names.
 */
