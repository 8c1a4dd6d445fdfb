/*
 * Declares one callback that is handed an EcgReviewActivity instance.
 */
package com.evdabex.aliveecg;

public interface EcgReviewListener
{

    void onEcgReviewReady( EcgReviewActivity activity );

}
