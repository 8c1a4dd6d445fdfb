/*
 * Binds the report layout: a title, a chart header included as a ButtonLayoutBinding, value and
 * unit text views and a RecyclerView, kept as final fields beside the ConstraintLayout root.
 * inflate creates the view from its layout resource and hands it to bind, and bind resolves every
 * child before building the object, so a returned binding holds no null reference.
 */
package sdk.ekg.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sdk.ekg.R;

public final class ReportLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ButtonLayoutBinding chartHeader;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView unitText;

    @NonNull
    public final MaterialTextView valueText;

    private ReportLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView titleText,
                               @NonNull ButtonLayoutBinding chartHeader, @NonNull MaterialTextView valueText,
                               @NonNull MaterialTextView unitText,
                                @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.chartHeader = chartHeader;
        this.valueText = valueText;
        this.unitText = unitText;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ReportLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so the returned root is the report view itself; it is then
        // added by hand, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.report_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReportLayoutBinding bind(@NonNull View rootView) {
        // Lookups run title, chart header, value, unit, then recycler; the first one missing stops
        // the rest, and its id is named in the exception.
        int id;
        missingId:
        {
            id = R.id.title_text;
            MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.chart_header;
            View chartHeader = ViewBindings.findChildViewById(rootView, id);
            ButtonLayoutBinding chartHeaderButton;
            if (chartHeader != null) {
                // The header view is wrapped in its own binding rather than kept as a plain View.
                chartHeaderButton = ButtonLayoutBinding.bind(chartHeader);
            } else {
                break missingId;
            }
            id = R.id.value_text;
            MaterialTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }
            id = R.id.unit_text;
            MaterialTextView unitText = ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }
            id = R.id.recycler_view;
            RecyclerView reporterView = ViewBindings.findChildViewById(rootView, id);
            if (reporterView == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, which differs from the field order; the
            // root cast requires a ConstraintLayout.
            return new ReportLayoutBinding((ConstraintLayout) rootView, titleText, chartHeaderButton, valueText,
                    unitText, reporterView);
        }
        // getResourceName gives the readable name of the failed id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
