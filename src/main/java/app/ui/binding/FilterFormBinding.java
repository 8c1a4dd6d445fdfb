/*
 * Binds a filter form rooted at a RelativeLayout. inflate builds the tree from
 * StringIds2.filterForm. bind resolves two checkboxes, a header and a footer include, three linear
 * button rows, a Group, two constraint layouts, an autocomplete text field and seven text views.
 * The lookup order in bind differs from the field order, and the constructor's parameter order
 * differs again, so the argument list at the end of bind must match the constructor position by
 * position. The header is bound with ProgressPanelBinding and the footer with
 * DialogButtonsBinding, the same pairing ListScreenBinding uses under the same ids.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.attrs.StringIds2;
import app.attrs.ViewIds;
import androidx.viewbinding.ViewBinding;

public final class FilterFormBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressPanelBinding headerInclude;

    @NonNull
    public final DialogButtonsBinding footerInclude;

    /**
     * txvInfo1 to txvInfo5 and txvInfo7 come from the matching ViewIds.txvFilterInfo ids.
     */
    @NonNull
    public final TextView txvInfo1;

    @NonNull
    public final TextView txvInfo2;

    @NonNull
    public final TextView txvInfo3;

    @NonNull
    public final TextView txvInfo4;

    /**
     * Found at ViewIds.filterGroup. As a ConstraintLayout Group, it refers to views by id rather
     * than containing them.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final ConstraintLayout tagGroup;

    @NonNull
    public final ConstraintLayout widerTagGroup;

    @NonNull
    public final LinearLayout lnButtonRow1;

    @NonNull
    public final LinearLayout lnButtonRow2;

    @NonNull
    public final LinearLayout lnButtonRow4;

    /**
     * Found at ViewIds.checkboxHideElements and received as the constructor's checkboxHideElements
     * parameter.
     */
    @NonNull
    public final CheckBox checkboxOne;

    /**
     * Found at ViewIds.checkboxHd and received as the constructor's checkboxHd parameter.
     */
    @NonNull
    public final CheckBox checkboxTwo;

    @NonNull
    public final AutoCompleteTextView edtText;

    @NonNull
    public final TextView txvInfo7;

    @NonNull
    public final TextView txvInfo5;

    /**
     * Unlike the other numbered texts, bound to ViewIds.txvInfo, the same id ListScreenBinding
     * uses for its text view.
     */
    @NonNull
    public final TextView txvInfo6;

    /**
     * The two checkbox parameters are stored as checkboxOne and checkboxTwo; every other parameter
     * goes into the field of the same name.
     */
    private FilterFormBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkboxHideElements,
            @NonNull CheckBox checkboxHd, @NonNull ProgressPanelBinding headerInclude,
            @NonNull DialogButtonsBinding footerInclude, @NonNull LinearLayout lnButtonRow1,
            @NonNull LinearLayout lnButtonRow2, @NonNull LinearLayout lnButtonRow4, @NonNull Group group,
            @NonNull ConstraintLayout tagGroup, @NonNull ConstraintLayout widerTagGroup,
            @NonNull AutoCompleteTextView edtText, @NonNull TextView txvInfo1, @NonNull TextView txvInfo2,
            @NonNull TextView txvInfo3, @NonNull TextView txvInfo4, @NonNull TextView txvInfo5,
            @NonNull TextView txvInfo6, @NonNull TextView txvInfo7) {
        this.rootView = rootView;
        this.checkboxOne = checkboxHideElements;
        this.checkboxTwo = checkboxHd;
        this.headerInclude = headerInclude;
        this.footerInclude = footerInclude;
        this.lnButtonRow1 = lnButtonRow1;
        this.lnButtonRow2 = lnButtonRow2;
        this.lnButtonRow4 = lnButtonRow4;
        this.group = group;
        this.tagGroup = tagGroup;
        this.widerTagGroup = widerTagGroup;
        this.edtText = edtText;
        this.txvInfo1 = txvInfo1;
        this.txvInfo2 = txvInfo2;
        this.txvInfo3 = txvInfo3;
        this.txvInfo4 = txvInfo4;
        this.txvInfo5 = txvInfo5;
        this.txvInfo6 = txvInfo6;
        this.txvInfo7 = txvInfo7;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FilterFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater gets the parent only for layout parameters and returns the new root,
        // because attaching happens separately below.
        View root = inflater.inflate(StringIds2.filterForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FilterFormBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first one missing is reported by name.
        int id;
        // A break leaves id at the failed lookup. For example, if the autocomplete field is
        // missing, id stays ViewIds.edtText and the seven text views after it are never searched.
        missingId: {
            id = ViewIds.checkboxHideElements;
            CheckBox checkboxHideElements = rootView.findViewById(id);
            if (checkboxHideElements == null) {
                break missingId;
            }

            id = ViewIds.checkboxHd;
            CheckBox checkboxHd = rootView.findViewById(id);
            if (checkboxHd == null) {
                break missingId;
            }

            id = ViewIds.headerInclude;
            // Both includes are bound before the button rows. A missing view inside either nested
            // bind therefore surfaces from that nested call before any later outer lookup runs.
            View headerInclude = rootView.findViewById(id);
            if (headerInclude == null) {
                break missingId;
            }
            ProgressPanelBinding binding_headerInclude = ProgressPanelBinding.bind(headerInclude);

            id = ViewIds.footerInclude;
            View footerInclude = rootView.findViewById(id);
            if (footerInclude == null) {
                break missingId;
            }
            DialogButtonsBinding binding_footerInclude = DialogButtonsBinding.bind(footerInclude);

            id = ViewIds.lnButtonRow1;
            LinearLayout lnButtonRow1 = rootView.findViewById(id);
            if (lnButtonRow1 == null) {
                break missingId;
            }

            id = ViewIds.lnButtonRow2;
            LinearLayout lnButtonRow2 = rootView.findViewById(id);
            if (lnButtonRow2 == null) {
                break missingId;
            }

            id = ViewIds.lnButtonRow4;
            LinearLayout lnButtonRow4 = rootView.findViewById(id);
            if (lnButtonRow4 == null) {
                break missingId;
            }

            id = ViewIds.filterGroup;
            Group group = rootView.findViewById(id);
            if (group == null) {
                break missingId;
            }

            id = ViewIds.tagGroup;
            ConstraintLayout tagGroup = rootView.findViewById(id);
            if (tagGroup == null) {
                break missingId;
            }

            id = ViewIds.widerTagGroup;
            ConstraintLayout widerTagGroup = rootView.findViewById(id);
            if (widerTagGroup == null) {
                break missingId;
            }

            id = ViewIds.edtText;
            AutoCompleteTextView edtText = rootView.findViewById(id);
            if (edtText == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo1;
            TextView txvInfo1 = rootView.findViewById(id);
            if (txvInfo1 == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo2;
            TextView txvInfo2 = rootView.findViewById(id);
            if (txvInfo2 == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo3;
            TextView txvInfo3 = rootView.findViewById(id);
            if (txvInfo3 == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo4;
            TextView txvInfo4 = rootView.findViewById(id);
            if (txvInfo4 == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo5;
            TextView txvInfo5 = rootView.findViewById(id);
            if (txvInfo5 == null) {
                break missingId;
            }

            id = ViewIds.txvInfo;
            TextView txvInfo6 = rootView.findViewById(id);
            if (txvInfo6 == null) {
                break missingId;
            }

            id = ViewIds.txvFilterInfo7;
            TextView txvInfo7 = rootView.findViewById(id);
            if (txvInfo7 == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, not the lookup order. Swapping two
            // arguments of the same type, such as txvInfo5 and txvInfo6, would still compile, so
            // keep this list aligned with the constructor's parameters.
            return new FilterFormBinding((RelativeLayout) rootView, checkboxHideElements, checkboxHd,
                    binding_headerInclude, binding_footerInclude, lnButtonRow1, lnButtonRow2, lnButtonRow4, group,
                    tagGroup, widerTagGroup, edtText, txvInfo1, txvInfo2, txvInfo3, txvInfo4, txvInfo5, txvInfo6,
                    txvInfo7);
        }
        // The name comes from the last id tried, which for an include is the outer include id, not
        // an id inside it.
        String missingId = rootView.getResources()
                .getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
