/*
 * Returns a new EcgSession on every call.
 */
package com.evdabex.ecg.record;

class EcgRecordFactory {
    EcgSession create() {
        return new EcgSession();
    }
}
