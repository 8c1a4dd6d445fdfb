/*
 * Binds the main screen, rooted at a ConstraintLayout. It holds two buttons, a fragment container,
 * an image, a header and a footer include, a progress bar, a RecyclerView and five text views.
 * inflate builds the tree from StringIds2.mainScreen, and bind resolves every view in field order,
 * calling ProgressPanelBinding.bind and DetailsBinding.bind for the includes. Many ids here are
 * also bound by DetailBinding under different field names, so the id behind each field must be
 * read from bind rather than guessed from its name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class MainScreenBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * btn1 comes from ViewIds.btnMain, and btn2 from ViewIds.btnAction, the id that DetailBinding
     * holds as btnAction.
     */
    @NonNull
    public final Button btn1;

    @NonNull
    public final Button btn2;

    @NonNull
    public final FragmentContainerView fragmentBox;

    /**
     * Found at ViewIds.incognitoImage, which DetailBinding holds as incognitoImage.
     */
    @NonNull
    public final ImageView imgBoxMain;

    /**
     * Built from ViewIds.detailHeaderInclude, the same include id and nested binding that
     * DetailBinding uses for its header.
     */
    @NonNull
    public final ProgressPanelBinding headerInclude;

    @NonNull
    public final DetailsBinding footerInclude;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * txvInfo1 comes from ViewIds.txvInfo3, and txvInfo2 from ViewIds.txvInfo21. DetailBinding
     * holds these two ids as txvInfo3 and labelFour.
     */
    @NonNull
    public final TextView txvInfo1;

    @NonNull
    public final TextView txvInfo2;

    /**
     * Found at ViewIds.txvInfo12, which DetailBinding holds as labelFive.
     */
    @NonNull
    public final TextView txvJustForLayout;

    /**
     * Matches its id, ViewIds.txvInfo7, which DetailBinding does not bind.
     */
    @NonNull
    public final TextView txvInfo7;

    /**
     * Found at ViewIds.txvInfo16, which DetailBinding holds as txvInfo16.
     */
    @NonNull
    public final TextView txvInfo9;

    private MainScreenBinding(@NonNull ConstraintLayout rootView, @NonNull Button btn1, @NonNull Button btn2,
            @NonNull FragmentContainerView fragmentBox, @NonNull ImageView imgBoxMain,
            @NonNull ProgressPanelBinding headerInclude, @NonNull DetailsBinding footerInclude,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull TextView txvInfo1,
            @NonNull TextView txvInfo2, @NonNull TextView txvJustForLayout, @NonNull TextView txvInfo7,
            @NonNull TextView txvInfo9) {
        this.rootView = rootView;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.fragmentBox = fragmentBox;
        this.imgBoxMain = imgBoxMain;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.txvInfo1 = txvInfo1;
        this.txvInfo2 = txvInfo2;
        this.txvJustForLayout = txvJustForLayout;
        this.txvInfo7 = txvInfo7;
        this.txvInfo9 = txvInfo9;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout parameters only. Because attaching is separate, bind always
        // receives the screen's own root.
        View root = inflater.inflate(StringIds2.mainScreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainScreenBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break leaves id at the failed lookup. For example, if the fragment container is
        // missing, id is ViewIds.fragmentBox, and the image, includes, list and texts are never
        // searched.
        missingId: {
            id = ViewIds.btnMain;
            Button btn1 = rootView.findViewById(id);
            if (btn1 == null) {
                break missingId;
            }

            id = ViewIds.btnAction;
            Button btn2 = rootView.findViewById(id);
            if (btn2 == null) {
                break missingId;
            }

            id = ViewIds.fragmentBox;
            FragmentContainerView fragmentBox = rootView.findViewById(id);
            if (fragmentBox == null) {
                break missingId;
            }

            id = ViewIds.incognitoImage;
            ImageView imgBoxMain = rootView.findViewById(id);
            if (imgBoxMain == null) {
                break missingId;
            }

            id = ViewIds.detailHeaderInclude;
            View headerInclude = rootView.findViewById(id);
            if (headerInclude == null) {
                break missingId;
            }
            // Any exception from the nested bind propagates out before the footer include is even
            // looked up.
            ProgressPanelBinding binding_headerInclude = ProgressPanelBinding.bind(headerInclude);

            id = ViewIds.detailFooterInclude;
            View footerInclude = rootView.findViewById(id);
            if (footerInclude == null) {
                break missingId;
            }
            DetailsBinding binding_footerInclude = DetailsBinding.bind(footerInclude);

            id = ViewIds.progressBar;
            ProgressBar progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            // Uses ViewIds.mainRecyclerView, not the ViewIds.recyclerView id that
            // ListScreenBinding looks up.
            id = ViewIds.mainRecyclerView;
            RecyclerView recyclerView = rootView.findViewById(id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ViewIds.txvInfo3;
            TextView txvInfo1 = rootView.findViewById(id);
            if (txvInfo1 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo21;
            TextView txvInfo2 = rootView.findViewById(id);
            if (txvInfo2 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo12;
            TextView txvJustForLayout = rootView.findViewById(id);
            if (txvJustForLayout == null) {
                break missingId;
            }

            id = ViewIds.txvInfo7;
            TextView txvInfo7 = rootView.findViewById(id);
            if (txvInfo7 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo16;
            TextView txvInfo9 = rootView.findViewById(id);
            if (txvInfo9 == null) {
                break missingId;
            }

            // The root is cast only after all lookups and both nested binds succeed, so a root
            // that is not a ConstraintLayout fails last, with ClassCastException.
            return new MainScreenBinding((ConstraintLayout) rootView, btn1, btn2, fragmentBox, imgBoxMain,
                    binding_headerInclude, binding_footerInclude, progressBar, recyclerView, txvInfo1, txvInfo2,
                    txvJustForLayout, txvInfo7, txvInfo9);
        }
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
