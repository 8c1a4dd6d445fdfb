package analytics;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;

/**
 * A balloon above one view of a fragment, telling the user that a clinician can review the EKG.
 * It is built on the first show and lives as long as the fragment's view.
 */
public class AnchorBalloon {

    /** The view that the balloon points at. */
    public static class Controller {
        final View anchor;

        public Controller(View anchor) {
            this.anchor = anchor;
        }
    }

    private final Fragment fragment;
    private final Controller controller;
    private Balloon balloon;

    public AnchorBalloon(Fragment fragment, Controller controller) {
        this.fragment = fragment;
        this.controller = controller;
    }

    public boolean isShowing() {
        return balloon != null && balloon.isShowing();
    }

    public void show() {
        if (balloon == null) {
            balloon = new Balloon.Builder(fragment.requireContext())
                    .setText(fragment.getString(R.string.clinicianReviewTooltip))
                    .setTextColor(ContextCompat.getColor(fragment.requireContext(), android.R.color.white))
                    .setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), android.R.color.black))
                    .setArrowOrientation(ArrowOrientation.BOTTOM)
                    .setPadding(8)
                    .setDismissWhenClicked(true)
                    .setLifecycleOwner(fragment.getViewLifecycleOwner())
                    .build();
        }
        balloon.showAlignTop(controller.anchor);
    }
}
