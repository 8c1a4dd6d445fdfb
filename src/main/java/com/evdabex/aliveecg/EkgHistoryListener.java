/*
 * Single-method callback interface that receives an EkgHistoryActivity instance.
 */
package com.evdabex.aliveecg;

public interface EkgHistoryListener {

    void onEkgHistoryOpened(EkgHistoryActivity activity);

}
