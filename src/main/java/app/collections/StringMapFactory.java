/*
 * Declares a factory that creates listeners, each receiving numbered events with a long value and
 * a finish call.
 */
package app.collections;

public interface StringMapFactory {
    interface Listener {
        void onEvent(int eventType, long userData);

        void onFinish();
    }

    Listener create(ScaleDevice device, String arg1, String arg2);
}
