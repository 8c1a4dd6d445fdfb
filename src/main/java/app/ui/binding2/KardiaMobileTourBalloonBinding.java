/*
 * Binds a layout that consists solely of the balloon view: the inflated root is cast to that type
 * and stored twice, once as the private root behind getRoot and once as the public balloon field.
 * Both inflate overloads end in bind, and the single-argument one neither supplies a parent nor
 * attaches.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdabex.aliveecg.kardiav2.ui.alrirex.KardiaMobileTourBalloon;
import com.evdabex.aliveecg.LayoutIds2;

public final class KardiaMobileTourBalloonBinding implements ViewBinding {
    @NonNull
    private final KardiaMobileTourBalloon rootView;

    @NonNull
    public final KardiaMobileTourBalloon balloon;

    private KardiaMobileTourBalloonBinding(@NonNull KardiaMobileTourBalloon rootView,
            @NonNull KardiaMobileTourBalloon balloon) {
        this.rootView = rootView;
        this.balloon = balloon;
    }

    @Override
    @NonNull
    public KardiaMobileTourBalloon getRoot() {
        return rootView;
    }

    @NonNull
    public static KardiaMobileTourBalloonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KardiaMobileTourBalloonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds2.kardiaMobileTourBalloon, parent, false);
        // Requires a non-null parent whenever attachToParent is true, because addView is called on
        // it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KardiaMobileTourBalloonBinding bind(@NonNull View rootView) {
        // A cast of null would not throw, so this guard is what stops a binding from being built
        // around a null view.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        KardiaMobileTourBalloon balloon = (KardiaMobileTourBalloon) rootView;

        return new KardiaMobileTourBalloonBinding((KardiaMobileTourBalloon) rootView, balloon);
    }
}
