// Stand-in for the messaging client SDK (not served): receives an incoming call.
package com.obrenor.client;

public interface NexmoCallListener {

    void onCall(NexmoCall call);
}
