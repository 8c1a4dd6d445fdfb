/*
 * Hosts the pairing wizard in a frameless dialog. Step fragments take turns in one container on
 * the child fragment manager's back stack, while the dialog owns two shared buttons that the
 * current step configures. Each step calls showStep from onStart, which clears both buttons and
 * then lets the step set them. On first creation the start page argument chooses intro or tips;
 * after recreation the step already in the container reconfigures the new buttons. Back press pops
 * steps until one is left, then closes.
 */
package app.pairing;

import app.util2.ClickListener;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdabex.aliveecg.AttrIds;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;

public class PairingDialogFragment extends DialogFragment {
    /**
     * Steps target this id when replacing themselves; it holds the same value as the stepContainer
     * id used by showIntro and showPairing.
     */
    public static int containerId = ResourceIds.stepContainer;

    /**
     * Fade animations for both forward and pop, shared by the steps' forward transactions.
     */
    public static void applyFadeTransition(FragmentTransaction transaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(AttrIds.stepEnter, AttrIds.stepExit, AttrIds.stepEnter, AttrIds.stepExit);
    }

    private TextView primaryText;
    private TextView secondaryText;

    public static abstract class StepFragment extends Fragment {

        @Override
        public void onStart() {
            super.onStart();
            // When this screen shows, update the buttons.
            PairingDialogFragment parent = (PairingDialogFragment) getParentFragment();
            parent.showStep(this);
        }

        /**
         * Default buttons: primary hidden, secondary dismisses the dialog.
         */
        public void configureButtons(final PairingDialogFragment dialog, TextView primaryText, TextView secondaryText) {
            primaryText.setVisibility(View.GONE);

            secondaryText.setVisibility(View.VISIBLE);
            secondaryText.setText(StringResources.dismissLabel);
            secondaryText.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static PairingDialogFragment newInstance() {
        Bundle args = new Bundle();
        // Start page 1 makes onActivityCreated call showPairing, skipping intro; intro is only
        // chosen when the argument is 0 or absent.
        args.putInt("start page", 1);

        PairingDialogFragment result = new PairingDialogFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * The button views are shared across steps, so text, listener and visibility are cleared
     * first; otherwise a listener from the previous step, such as intro's pair action, would
     * survive into the next. Needs onCreateView to have run so the buttons are non-null.
     */
    public void showStep(StepFragment stepFragment) {

        primaryText.setText(null);
        primaryText.setOnClickListener(null);
        primaryText.setVisibility(View.GONE);

        secondaryText.setText(null);
        secondaryText.setOnClickListener(null);
        secondaryText.setVisibility(View.GONE);

        stepFragment.configureButtons(this, primaryText, secondaryText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null bundle means first creation. On recreation the child manager restores the step
        // and its back stack, but the button views are newly inflated and need configuring again.
        if (savedInstanceState == null) {
            if (getArguments().getInt("start page", 0) == 0) {
                showIntro();
            } else {
                showPairing();
            }
        } else {
            // Pick up lost buttons
            StepFragment stepFragment = (StepFragment) getChildFragmentManager().findFragmentById(ResourceIds.stepContainer);
            stepFragment.configureButtons(this, primaryText, secondaryText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ThemeStyleIds.pairingDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press steps back through the pages before closing the dialog
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Example: intro is entry 1 and device choice is entry 2, so back pops to intro;
                // at intro the count is 1 and the dialog closes.
                if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                    PairingDialogFragment.this.getChildFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.layoutPairingDialog, container, false);

        primaryText = v.findViewById(ResourceIds.primaryTextId);
        secondaryText = v.findViewById(ResourceIds.secondaryTextId);
        return v;
    }

    public void showIntro() {
        IntroFragment intro = new IntroFragment();
        // Buttons are set before the commit so they are right at once; the step's onStart calls
        // showStep again later.
        showStep(intro);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(AttrIds.firstStepEnter, AttrIds.stepExit, AttrIds.firstStepPopEnter,
                        AttrIds.firstStepPopExit);

        // This entry makes the first step count as one, which is why back press compares against
        // one.
        transaction.addToBackStack("intro");
        transaction.add(ResourceIds.stepContainer, intro)
                .commit();
    }

    public void showPairing() {
        TipsFragment tips = new TipsFragment();
        showStep(tips);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses the first-step animations rather than applyFadeTransition, so the opening step
        // enters differently.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .setCustomAnimations(AttrIds.firstStepEnter, AttrIds.stepExit, AttrIds.firstStepPopEnter,
                        AttrIds.firstStepPopExit);

        transaction.addToBackStack("pair");
        transaction.replace(ResourceIds.stepContainer, tips)
                .commit();
    }
}
