/*
 * Provides a binding for a layout whose root is itself the balloon view, so no children are looked
 * up. inflate creates the view, optionally attaches it, and bind casts the root; the balloon field
 * and getRoot therefore return the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdabex.aliveecg.kardiav2.ui.alrirex.KardiaCareTourBalloon;
import com.evdabex.aliveecg.LayoutIds2;

public final class KardiaCareTourBalloonBinding implements ViewBinding {
    @NonNull
    private final KardiaCareTourBalloon rootView;

    @NonNull
    public final KardiaCareTourBalloon balloon;

    private KardiaCareTourBalloonBinding(@NonNull KardiaCareTourBalloon rootView,
            @NonNull KardiaCareTourBalloon balloon) {
        this.rootView = rootView;
        this.balloon = balloon;
    }

    @Override
    @NonNull
    public KardiaCareTourBalloon getRoot() {
        return rootView;
    }

    @NonNull
    public static KardiaCareTourBalloonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KardiaCareTourBalloonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.kardiaCareTourBalloon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KardiaCareTourBalloonBinding bind(@NonNull View rootView) {
        // Casting null would succeed and leave both fields null, so a null root is rejected here
        // with the message "rootView" despite the @NonNull annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root that is not the balloon type throws ClassCastException here; no id check is
        // made.
        KardiaCareTourBalloon balloon = (KardiaCareTourBalloon) rootView;

        return new KardiaCareTourBalloonBinding((KardiaCareTourBalloon) rootView, balloon);
    }
}
