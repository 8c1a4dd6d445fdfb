/*
 * Binds the detail screen, rooted at a ConstraintLayout. inflate builds the tree from
 * StringIds2.detail. bind resolves a button, a constraint Group, two images, two included
 * sub-layouts and eight text views into one immutable holder. Each included sub-layout is itself
 * bound by calling ProgressPanelBinding.bind or DetailsBinding.bind on the view found at its
 * include id, so those nested lookups run partway through this one. MainScreenBinding binds many
 * of the same ViewIds constants, so renaming or removing one of them in the layouts affects both
 * classes.
 */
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

public final class DetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnAction;

    /**
     * A ConstraintLayout Group, a helper that refers to other views by id rather than containing
     * them.
     */
    @NonNull
    public final Group squareImageGroup;

    @NonNull
    public final ImageView visibleSquareImage;

    @NonNull
    public final ImageView incognitoImage;

    /**
     * Holder built from the view at ViewIds.detailHeaderInclude, created before any of the text
     * views are looked up.
     */
    @NonNull
    public final ProgressPanelBinding headerInclude;

    /**
     * Holder built from the view at ViewIds.detailFooterInclude.
     */
    @NonNull
    public final DetailsBinding footerInclude;

    /**
     * Bound to ViewIds.txvInfo1. labelTwo, labelFour, labelFive, labelSix and cardInfoText come
     * from txvInfo18, txvInfo21, txvInfo12, txvInfo14 and txvInfo15, so only txvInfo3 and
     * txvInfo16 share the name of their id.
     */
    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView txvInfo3;

    @NonNull
    public final TextView labelFour;

    @NonNull
    public final TextView labelFive;

    @NonNull
    public final TextView labelSix;

    @NonNull
    public final TextView cardInfoText;

    @NonNull
    public final TextView txvInfo16;

    private DetailBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAction,
            @NonNull Group squareImageGroup, @NonNull ImageView visibleSquareImage, @NonNull ImageView incognitoImage,
            @NonNull ProgressPanelBinding headerInclude, @NonNull DetailsBinding footerInclude,
            @NonNull TextView labelOne, @NonNull TextView labelTwo, @NonNull TextView txvInfo3,
            @NonNull TextView labelFour, @NonNull TextView labelFive, @NonNull TextView labelSix,
            @NonNull TextView cardInfoText, @NonNull TextView txvInfo16) {
        this.rootView = rootView;
        this.btnAction = btnAction;
        this.squareImageGroup = squareImageGroup;
        this.visibleSquareImage = visibleSquareImage;
        this.incognitoImage = incognitoImage;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.txvInfo3 = txvInfo3;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.cardInfoText = cardInfoText;
        this.txvInfo16 = txvInfo16;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false makes the inflater return the new root rather than
        // the parent. The manual addView then attaches it when asked, while bind still receives
        // the layout's own root.
        View root = inflater.inflate(StringIds2.detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break leaves id at the value that was not found. For example, if the footer include is
        // absent, id is ViewIds.detailFooterInclude, and none of the eight text views is searched.
        missingId: {
            id = ViewIds.btnAction;
            Button btnAction = rootView.findViewById(id);
            if (btnAction == null) {
                break missingId;
            }

            id = ViewIds.squareImageGroup;
            Group squareImageGroup = rootView.findViewById(id);
            if (squareImageGroup == null) {
                break missingId;
            }

            id = ViewIds.visibleSquareImage;
            ImageView visibleSquareImage = rootView.findViewById(id);
            if (visibleSquareImage == null) {
                break missingId;
            }

            id = ViewIds.incognitoImage;
            ImageView incognitoImage = rootView.findViewById(id);
            if (incognitoImage == null) {
                break missingId;
            }

            id = ViewIds.detailHeaderInclude;
            // The include is first found as a plain View, and it is handed to the nested bind only
            // if it is present.
            View headerInclude = rootView.findViewById(id);
            if (headerInclude == null) {
                break missingId;
            }
            // ProgressPanelBinding.bind runs on the include's own root, so its lookups are limited
            // to that subtree. Any exception it throws leaves this method at once, before the
            // footer or the labels are checked.
            ProgressPanelBinding binding_headerInclude = ProgressPanelBinding.bind(headerInclude);

            id = ViewIds.detailFooterInclude;
            View footerInclude = rootView.findViewById(id);
            if (footerInclude == null) {
                break missingId;
            }
            DetailsBinding binding_footerInclude = DetailsBinding.bind(footerInclude);

            // The labels are bound to the txvInfo ids in layout order. MainScreenBinding reuses
            // several of these ids for differently named fields.
            id = ViewIds.txvInfo1;
            TextView labelOne = rootView.findViewById(id);
            if (labelOne == null) {
                break missingId;
            }

            id = ViewIds.txvInfo18;
            TextView labelTwo = rootView.findViewById(id);
            if (labelTwo == null) {
                break missingId;
            }

            id = ViewIds.txvInfo3;
            TextView txvInfo3 = rootView.findViewById(id);
            if (txvInfo3 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo21;
            TextView labelFour = rootView.findViewById(id);
            if (labelFour == null) {
                break missingId;
            }

            id = ViewIds.txvInfo12;
            TextView labelFive = rootView.findViewById(id);
            if (labelFive == null) {
                break missingId;
            }

            id = ViewIds.txvInfo14;
            TextView labelSix = rootView.findViewById(id);
            if (labelSix == null) {
                break missingId;
            }

            id = ViewIds.txvInfo15;
            TextView cardInfoText = rootView.findViewById(id);
            if (cardInfoText == null) {
                break missingId;
            }

            id = ViewIds.txvInfo16;
            TextView txvInfo16 = rootView.findViewById(id);
            if (txvInfo16 == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only here, after every lookup and both nested
            // binds have succeeded.
            return new DetailBinding((ConstraintLayout) rootView, btnAction, squareImageGroup, visibleSquareImage,
                    incognitoImage, binding_headerInclude, binding_footerInclude, labelOne, labelTwo, txvInfo3,
                    labelFour, labelFive, labelSix, cardInfoText, txvInfo16);
        }
        // Reached only through a break, so id always holds a value that findViewById failed to
        // resolve under this root.
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
