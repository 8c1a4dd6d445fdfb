/*
 * Dagger component contract that injects a WeightHistoryActivity.
 */
package com.evdabex.aliveecg.presenter.weight;

public interface WeightHistoryComponent {
    void inject(WeightHistoryActivity activity);
}
