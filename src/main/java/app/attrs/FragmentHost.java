package app.attrs;

import androidx.fragment.app.Fragment;

/**
 * Interface for hosts that can display fragments.
 */
public interface FragmentHost {
    /**
     * Each implementer decides how the fragment is placed; loading is toggled separately.
     */
    void showFragment(Fragment fragment);
    void setLoading(boolean loading);
}
