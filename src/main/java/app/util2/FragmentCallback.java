package app.util2;

import androidx.fragment.app.Fragment;

/**
 * Callback used to show a fragment.
 */
public interface FragmentCallback {
    /**
     * Receives the fragment to display; how it is shown is up to the implementer.
     */
    void showFragment(Fragment fragment);
}
