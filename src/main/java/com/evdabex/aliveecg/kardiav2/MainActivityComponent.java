package com.evdabex.aliveecg.kardiav2;

/**
 * Injects the dependencies of {@link MainActivity}.
 */
public interface MainActivityComponent {

    /**
     * HiltBaseActivity casts its generated component to this type and calls this method.
     */
    public void injectMainActivity(MainActivity activity);
}
