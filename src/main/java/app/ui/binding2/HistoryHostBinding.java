package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.evdabex.aliveecg.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the history host layout: the History/Insights tabs, their pager, and the container that
 * holds HealthHistoryFragment when there are no insights.
 */
public final class HistoryHostBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabLayout insightTabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    private HistoryHostBinding(@NonNull LinearLayout rootView, @NonNull TabLayout insightTabLayout,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.insightTabLayout = insightTabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HistoryHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HistoryHostBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.history_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HistoryHostBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.insightTabLayout;
            TabLayout insightTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (insightTabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new HistoryHostBinding((LinearLayout) rootView, insightTabLayout, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
