// Stand-in for the messaging client SDK (not served): listens for DTMF tones.
package com.obrenor.client;

public interface NexmoDtmfListener {

    void onDtmfEvent(NexmoDTMFEvent event);
}
