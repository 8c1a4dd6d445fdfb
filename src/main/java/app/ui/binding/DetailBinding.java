package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

/**
 * Holds the detail screen views. The footer include is bound with DetailsBinding, not the
 * DialogButtonsBinding used by the list and filter screens.
 */
public final class DetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    @NonNull
    public final Group squareImageGroup;

    @NonNull
    public final ImageView visibleSquareImage;

    @NonNull
    public final ImageView incognitoImage;

    @NonNull
    public final ProgressPanelBinding headerInclude;

    @NonNull
    public final DetailsBinding footerInclude;

    @NonNull
    public final TextView txvInfo1;

    @NonNull
    public final TextView txvInfo18;

    @NonNull
    public final TextView txvInfo3;

    @NonNull
    public final TextView txvInfo21;

    @NonNull
    public final TextView txvInfo12;

    @NonNull
    public final TextView txvInfo14;

    @NonNull
    public final TextView txvInfo15;

    @NonNull
    public final TextView txvInfo16;

    /**
     * Parameters follow the lookup order in bind. The footer is typed DetailsBinding, so it cannot
     * take a DialogButtonsBinding.
     */
    private DetailBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
            @NonNull Group squareImageGroup, @NonNull ImageView visibleSquareImage, @NonNull ImageView incognitoImage,
            @NonNull ProgressPanelBinding headerInclude, @NonNull DetailsBinding footerInclude,
            @NonNull TextView txvInfo1, @NonNull TextView txvInfo18, @NonNull TextView txvInfo3,
            @NonNull TextView txvInfo21, @NonNull TextView txvInfo12, @NonNull TextView txvInfo14,
            @NonNull TextView txvInfo15, @NonNull TextView txvInfo16) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.squareImageGroup = squareImageGroup;
        this.visibleSquareImage = visibleSquareImage;
        this.incognitoImage = incognitoImage;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.txvInfo1 = txvInfo1;
        this.txvInfo18 = txvInfo18;
        this.txvInfo3 = txvInfo3;
        this.txvInfo21 = txvInfo21;
        this.txvInfo12 = txvInfo12;
        this.txvInfo14 = txvInfo14;
        this.txvInfo15 = txvInfo15;
        this.txvInfo16 = txvInfo16;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached so the layout root is returned and handed to bind.
        View root = inflater.inflate(StringIds2.detail, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        missingId: {
            id = ViewIds.btnAction;
            Button btnAction = (Button) rootView.findViewById(id);
            if (btnAction == null) {
                break missingId;
            }

            // The Group is looked up like any view and must be present. A missing one stops
            // binding just like a missing text view.
            id = ViewIds.squareImageGroup;
            Group squareImageGroup = (Group) rootView.findViewById(id);
            if (squareImageGroup == null) {
                break missingId;
            }

            id = ViewIds.visibleSquareImage;
            ImageView visibleSquareImage = (ImageView) rootView.findViewById(id);
            if (visibleSquareImage == null) {
                break missingId;
            }

            // MainScreenBinding also looks up incognitoImage, where it fills imgBoxMain.
            id = ViewIds.incognitoImage;
            ImageView incognitoImage = (ImageView) rootView.findViewById(id);
            if (incognitoImage == null) {
                break missingId;
            }

            // These includes use detailHeaderInclude and detailFooterInclude, not the
            // headerInclude and footerInclude ids of the list and filter screens.
            id = ViewIds.detailHeaderInclude;
            View headerInclude = rootView.findViewById(id);
            if (headerInclude == null) {
                break missingId;
            }
            ProgressPanelBinding binding_headerInclude = ProgressPanelBinding.bind(headerInclude);

            id = ViewIds.detailFooterInclude;
            View footerInclude = rootView.findViewById(id);
            if (footerInclude == null) {
                break missingId;
            }
            DetailsBinding binding_footerInclude = DetailsBinding.bind(footerInclude);

            // Each text field here is bound to the id of the same name. MainScreenBinding reuses
            // several of these ids for differently named fields.
            id = ViewIds.txvInfo1;
            TextView txvInfo1 = (TextView) rootView.findViewById(id);
            if (txvInfo1 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo18;
            TextView txvInfo18 = (TextView) rootView.findViewById(id);
            if (txvInfo18 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo3;
            TextView txvInfo3 = (TextView) rootView.findViewById(id);
            if (txvInfo3 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo21;
            TextView txvInfo21 = (TextView) rootView.findViewById(id);
            if (txvInfo21 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo12;
            TextView txvInfo12 = (TextView) rootView.findViewById(id);
            if (txvInfo12 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo14;
            TextView txvInfo14 = (TextView) rootView.findViewById(id);
            if (txvInfo14 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo15;
            TextView txvInfo15 = (TextView) rootView.findViewById(id);
            if (txvInfo15 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo16;
            TextView txvInfo16 = (TextView) rootView.findViewById(id);
            if (txvInfo16 == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout. Another root type throws ClassCastException.
            return new DetailBinding((ConstraintLayout) rootView, btnAction, squareImageGroup, visibleSquareImage,
                    incognitoImage, binding_headerInclude, binding_footerInclude, txvInfo1, txvInfo18, txvInfo3,
                    txvInfo21, txvInfo12, txvInfo14, txvInfo15, txvInfo16);
        }
        // id holds the first lookup that returned null, so later missing views are not reported.
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
