package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdabex.aliveecg.R;

/** Binding for the guest details form of a recording. */
public final class EcgDetailsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    @NonNull public final ImageView btnBack;
    @NonNull public final Button btnSave;
    @NonNull public final ImageView btnSexHint;
    @NonNull public final EditText etEmail;
    @NonNull public final EditText etFirstName;
    @NonNull public final EditText etLastName;
    @NonNull public final ImageView ivErrorIconFirstName;
    @NonNull public final ImageView ivErrorIconLastName;
    @NonNull public final Spinner spSex;
    @NonNull public final TextView tvDob;
    @NonNull public final TextView tvErrorDOB;
    @NonNull public final TextView tvErrorEmail;
    @NonNull public final TextView tvErrorFirstName;
    @NonNull public final TextView tvErrorLastName;
    @NonNull public final TextView tvErrorSex;
    @NonNull public final TextView tvGuestPolicy;
    @NonNull public final View viewSexLayout;

    private EcgDetailsBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        btnBack = find(rootView, R.id.btnBack);
        btnSave = find(rootView, R.id.btnSave);
        btnSexHint = find(rootView, R.id.btnSexHint);
        etEmail = find(rootView, R.id.etEmail);
        etFirstName = find(rootView, R.id.etFirstName);
        etLastName = find(rootView, R.id.etLastName);
        ivErrorIconFirstName = find(rootView, R.id.ivErrorIconFirstName);
        ivErrorIconLastName = find(rootView, R.id.ivErrorIconLastName);
        spSex = find(rootView, R.id.spSex);
        tvDob = find(rootView, R.id.tvDob);
        tvErrorDOB = find(rootView, R.id.tvErrorDOB);
        tvErrorEmail = find(rootView, R.id.tvErrorEmail);
        tvErrorFirstName = find(rootView, R.id.tvErrorFirstName);
        tvErrorLastName = find(rootView, R.id.tvErrorLastName);
        tvErrorSex = find(rootView, R.id.tvErrorSex);
        tvGuestPolicy = find(rootView, R.id.tvGuestPolicy);
        viewSexLayout = find(rootView, R.id.viewSexLayout);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static EcgDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EcgDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ecg_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EcgDetailsBinding bind(@NonNull View rootView) {
        return new EcgDetailsBinding((ScrollView) rootView);
    }
}
