/*
 * Places fragments into a container through FragmentManager transactions. Every public method
 * first looks up the fragment now in containerId and does nothing when it is the same instance, so
 * repeating a navigation has no effect. Each transaction tags the fragment, and names any
 * back-stack entry, with the fragment class's simple name. The now flag chooses
 * commitAllowingStateLoss over commit; both run asynchronously, but the former does not throw once
 * the host has saved its state.
 */
package analytics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdabex.aliveecg.AttrIds;

public class FragmentNavigator2 {

    /**
     * Two instances of the same class share this tag.
     */
    private String fragmentTag(Class<? extends Fragment> fragment) {
        return fragment.getSimpleName();
    }

    public void replaceFragment(FragmentManager fm,
                                Fragment fragment,
                                int containerId,
                                boolean addToBackStack,
                                boolean now) {

        Fragment currentFragment = fm.findFragmentById(containerId);

        // Fragment.equals is identity, so only the very same instance is skipped; an empty
        // container yields null and the transaction always goes ahead.
        if (!fragment.equals(currentFragment)) {
            FragmentTransaction transaction = fm.beginTransaction();
            // Enter animation comes from AttrIds; an exit of 0 means the outgoing fragment leaves
            // without animation.
            transaction.setCustomAnimations(AttrIds.fragmentEnterAnimation, 0);
            transaction = transaction.replace(containerId, fragment, fragmentTag(fragment.getClass()));
            if (addToBackStack) {
                transaction = transaction.addToBackStack(fragmentTag(fragment.getClass()));
            }
            if (now) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public void replaceFragmentWithAnimations(FragmentManager fm,
                                              Fragment fragment,
                                              int containerId,
                                              boolean addToBackStack,
                                              boolean now,
                                              int enter,
                                              int exit,
                                              int popEnter,
                                              int popExit) {

        Fragment currentFragment = fm.findFragmentById(containerId);

        if (!fragment.equals(currentFragment)) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            // Uses add rather than replace, so the fragment already in the container stays beneath
            // the new one; popping the back stack removes the added fragment using the pop
            // animations.
            transaction = transaction.add(containerId, fragment, fragmentTag(fragment.getClass()));
            if (addToBackStack) {
                transaction = transaction.addToBackStack(fragmentTag(fragment.getClass()));
            }
            if (now) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    public void showFragment(FragmentManager fm,
                             Fragment fragment,
                             int containerId,
                             boolean addToBackStack) {

        // Always uses commit, which throws if the host has already saved its state.
        swapFragment(fm, fragment, containerId, addToBackStack, false);
    }

    public void swapFragment(FragmentManager fm,
                             Fragment fragment,
                             int containerId,
                             boolean addToBackStack,
                             boolean now) {

        Fragment currentFragment = fm.findFragmentById(containerId);

        if (!fragment.equals(currentFragment)) {
            // Unlike replaceFragment, no custom animations are set here.
            FragmentTransaction transaction = fm.beginTransaction().replace(containerId, fragment, fragmentTag(fragment.getClass()));
            if (addToBackStack) {
                transaction = transaction.addToBackStack(fragmentTag(fragment.getClass()));
            }
            if (now) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }
}
