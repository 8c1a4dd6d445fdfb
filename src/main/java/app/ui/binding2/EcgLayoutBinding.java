/*
 * Holds typed references to the views of one inflated layout whose root is a ConstraintLayout, so
 * screen code reaches each widget through a final field instead of repeated id lookups. Control
 * enters through inflate, which inflates the layout resource and hands the resulting root to bind;
 * bind can also be called directly on a root inflated elsewhere. bind looks up each required child
 * by id in a fixed sequence and stops at the first one it cannot find, throwing a
 * NullPointerException that names the missing resource. Only when every lookup succeeds does it
 * call the private constructor, which stores the references. Two further text views are looked up
 * by the constructor itself from the root rather than by bind.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;

/**
 * Implements ViewBinding so code working with any binding can ask for getRoot(); every field is
 * final and set once in the constructor, and that constructor is private, so instances come only
 * from bind.
 */
public final class EcgLayoutBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot(); it is the same object bind received as rootView,
     * cast to ConstraintLayout, so bind fails with ClassCastException if the layout's root is any
     * other class.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Like the other public view fields, this holds the child that bind found under the matching
     * ResourceIds constant, here ecgTextView1; the widget's actual class must be TextView or a
     * subclass, since bind assigns the lookup result to a variable of that type.
     */
    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView2;

    /**
     * Declared as plain View, so whatever widget class carries ecgView1 is accepted; callers
     * needing widget-specific methods must cast it themselves.
     */
    @NonNull
    public final View view1;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final View view2;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final View view3;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final View view4;

    @NonNull
    public final View view5;

    @NonNull
    public final TextView textView7;

    @NonNull
    public final TextView textView8;

    @NonNull
    public final View view6;

    /**
     * A nested container found by id beneath the root; bind's lookup searches whole subtrees under
     * rootView, so this need not be a direct child of the root.
     */
    @NonNull
    public final ConstraintLayout constraintLayout1;

    /**
     * Not a view but a second binding object, built by IncludedComponentsBinding.bind from the
     * view carrying ecgIncludedComponents; widgets of that included part are reached through this
     * object rather than through fields of this class.
     */
    @NonNull
    public final IncludedComponentsBinding includedBinding;

    @NonNull
    public final TextView textView9;

    @NonNull
    public final View view7;

    @NonNull
    public final TextView textView10;

    @NonNull
    public final View view8;

    @NonNull
    public final TextView textView11;

    @NonNull
    public final View view9;

    @NonNull
    public final TextView textView12;

    @NonNull
    public final View view10;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final View view11;

    @NonNull
    public final TextView textView14;

    @NonNull
    public final View view12;

    @NonNull
    public final View view13;

    @NonNull
    public final View view14;

    @NonNull
    public final View view15;

    @NonNull
    public final View view16;

    @NonNull
    public final View view17;

    @NonNull
    public final TextView textView15;

    @NonNull
    public final TextView textView16;

    @NonNull
    public final TextView textView17;

    @NonNull
    public final TextView textView18;

    @NonNull
    public final TextView textView19;

    /**
     * The only SwitchCompat bound here; bind requires the view at ecgSwitchCompat1 to be of that
     * class or a subclass.
     */
    @NonNull
    public final SwitchCompat switchCompat1;

    @NonNull
    public final View view18;

    @NonNull
    public final View view19;

    @NonNull
    public final TextView textView20;

    @NonNull
    public final TextView textView21;

    @NonNull
    public final View view20;

    @NonNull
    public final TextView textView22;

    @NonNull
    public final TextView textView23;

    @NonNull
    public final TextView textView24;

    @NonNull
    public final View view21;

    @NonNull
    public final TextView textView25;

    @NonNull
    public final View view22;

    @NonNull
    public final TextView textView26;

    @NonNull
    public final View view23;

    @NonNull
    public final TextView textView27;

    @NonNull
    public final View view24;

    @NonNull
    public final View view25;

    @NonNull
    public final TextView textView28;

    @NonNull
    public final View view26;

    @NonNull
    public final TextView textView29;

    @NonNull
    public final View view27;

    @NonNull
    public final TextView textView30;

    @NonNull
    public final View view28;

    @NonNull
    public final TextView textView31;

    @NonNull
    public final View view29;

    @NonNull
    public final TextView textView32;

    @NonNull
    public final View view30;

    @NonNull
    public final TextView textView33;

    @NonNull
    public final View view31;

    @NonNull
    public final TextView textView34;

    @NonNull
    public final View view32;

    @NonNull
    public final TextView textView35;

    @NonNull
    public final TextView textView36;

    @NonNull
    public final View view33;

    @NonNull
    public final TextView textView37;

    @NonNull
    public final View view34;

    /**
     * A second nested container; it follows the same lookup rules as constraintLayout1.
     */
    @NonNull
    public final ConstraintLayout constraintLayout2;

    @NonNull
    public final TextView textView38;

    @NonNull
    public final View view35;

    @NonNull
    public final TextView textView39;

    @NonNull
    public final View view36;

    /**
     * The only Button bound here; nothing in this class sets listeners on it, so any click
     * handling must be attached by the code that owns the binding.
     */
    @NonNull
    public final Button button1;

    @NonNull
    public final ScrollView scrollView1;

    @NonNull
    public final TextView textView40;

    @NonNull
    public final View view37;

    @NonNull
    public final TextView textView41;

    @NonNull
    public final View view38;

    @NonNull
    public final TextView textView42;

    @NonNull
    public final View view39;

    @NonNull
    public final TextView textView43;

    @NonNull
    public final View view40;

    @NonNull
    public final TextView textView44;

    @NonNull
    public final View view41;

    /**
     * The only editable text field bound here; this class keeps no copy of its contents, so
     * callers read typed text from the widget itself.
     */
    @NonNull
    public final EditText editText1;

    @NonNull
    public final TextView textView45;

    @NonNull
    public final View view42;

    @NonNull
    public final TextView textView46;

    @NonNull
    public final View view43;

    @NonNull
    public final TextView textView47;

    @NonNull
    public final View view44;

    @NonNull
    public final TextView textView48;

    @NonNull
    public final View view45;

    @NonNull
    public final TextView textView49;

    @NonNull
    public final View view46;

    @NonNull
    public final TextView textView50;

    @NonNull
    public final View view47;

    /**
     * Unlike the fields above, this is not passed in by bind; the constructor fills it from
     * rootLayout using an id from the app's R class rather than ResourceIds, so bind's
     * missing-view checks do not cover it.
     */
    @NonNull
    public final TextView fcmIdText;

    /**
     * Resolved the same way as fcmIdText, right after it in the constructor; both lookups use
     * findViewById on the root, which searches the root itself as well as its descendants.
     */
    @NonNull
    public final TextView authTokenText;

    /**
     * Private, so the only way to get an instance is through bind, directly or via inflate;
     * parameters arrive in the order bind looked the views up, and each one is stored unchanged in
     * the field of the same name.
     */
    private EcgLayoutBinding(@NonNull ConstraintLayout rootLayout,
                             @NonNull TextView textView1,
                             @NonNull TextView textView2,
                             @NonNull View view1,
                             @NonNull TextView textView3,
                             @NonNull View view2,
                             @NonNull TextView textView4,
                             @NonNull View view3,
                             @NonNull TextView textView5,
                             @NonNull TextView textView6,
                             @NonNull View view4,
                             @NonNull View view5,
                             @NonNull TextView textView7,
                             @NonNull TextView textView8,
                             @NonNull View view6,
                             @NonNull ConstraintLayout constraintLayout1,
                             @NonNull IncludedComponentsBinding includedBinding,
                             @NonNull TextView textView9,
                             @NonNull View view7,
                             @NonNull TextView textView10,
                             @NonNull View view8,
                             @NonNull TextView textView11,
                             @NonNull View view9,
                             @NonNull TextView textView12,
                             @NonNull View view10,
                             @NonNull TextView textView13,
                             @NonNull View view11,
                             @NonNull TextView textView14,
                             @NonNull View view12,
                             @NonNull View view13,
                             @NonNull View view14,
                             @NonNull View view15,
                             @NonNull View view16,
                             @NonNull View view17,
                             @NonNull TextView textView15,
                             @NonNull TextView textView16,
                             @NonNull TextView textView17,
                             @NonNull TextView textView18,
                             @NonNull TextView textView19,
                             @NonNull SwitchCompat switchCompat1,
                             @NonNull View view18,
                             @NonNull View view19,
                             @NonNull TextView textView20,
                             @NonNull TextView textView21,
                             @NonNull View view20,
                             @NonNull TextView textView22,
                             @NonNull TextView textView23,
                             @NonNull TextView textView24,
                             @NonNull View view21,
                             @NonNull TextView textView25,
                             @NonNull View view22,
                             @NonNull TextView textView26,
                             @NonNull View view23,
                             @NonNull TextView textView27,
                             @NonNull View view24,
                             @NonNull View view25,
                             @NonNull TextView textView28,
                             @NonNull View view26,
                             @NonNull TextView textView29,
                             @NonNull View view27,
                             @NonNull TextView textView30,
                             @NonNull View view28,
                             @NonNull TextView textView31,
                             @NonNull View view29,
                             @NonNull TextView textView32,
                             @NonNull View view30,
                             @NonNull TextView textView33,
                             @NonNull View view31,
                             @NonNull TextView textView34,
                             @NonNull View view32,
                             @NonNull TextView textView35,
                             @NonNull TextView textView36,
                             @NonNull View view33,
                             @NonNull TextView textView37,
                             @NonNull View view34,
                             @NonNull ConstraintLayout constraintLayout2,
                             @NonNull TextView textView38,
                             @NonNull View view35,
                             @NonNull TextView textView39,
                             @NonNull View view36,
                             @NonNull Button button1,
                             @NonNull ScrollView scrollView1,
                             @NonNull TextView textView40,
                             @NonNull View view37,
                             @NonNull TextView textView41,
                             @NonNull View view38,
                             @NonNull TextView textView42,
                             @NonNull View view39,
                             @NonNull TextView textView43,
                             @NonNull View view40,
                             @NonNull TextView textView44,
                             @NonNull View view41,
                             @NonNull EditText editText1,
                             @NonNull TextView textView45,
                             @NonNull View view42,
                             @NonNull TextView textView46,
                             @NonNull View view43,
                             @NonNull TextView textView47,
                             @NonNull View view44,
                             @NonNull TextView textView48,
                             @NonNull View view45,
                             @NonNull TextView textView49,
                             @NonNull View view46,
                             @NonNull TextView textView50,
                             @NonNull View view47) {
        // Each of these statements only copies one reference, so their order carries no meaning;
        // the two lookups at the end are the only lines here that do work.
        this.rootLayout = rootLayout;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.view1 = view1;
        this.textView3 = textView3;
        this.view2 = view2;
        this.textView4 = textView4;
        this.view3 = view3;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.view4 = view4;
        this.view5 = view5;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.view6 = view6;
        this.constraintLayout1 = constraintLayout1;
        this.includedBinding = includedBinding;
        this.textView9 = textView9;
        this.view7 = view7;
        this.textView10 = textView10;
        this.view8 = view8;
        this.textView11 = textView11;
        this.view9 = view9;
        this.textView12 = textView12;
        this.view10 = view10;
        this.textView13 = textView13;
        this.view11 = view11;
        this.textView14 = textView14;
        this.view12 = view12;
        this.view13 = view13;
        this.view14 = view14;
        this.view15 = view15;
        this.view16 = view16;
        this.view17 = view17;
        this.textView15 = textView15;
        this.textView16 = textView16;
        this.textView17 = textView17;
        this.textView18 = textView18;
        this.textView19 = textView19;
        this.switchCompat1 = switchCompat1;
        this.view18 = view18;
        this.view19 = view19;
        this.textView20 = textView20;
        this.textView21 = textView21;
        this.view20 = view20;
        this.textView22 = textView22;
        this.textView23 = textView23;
        this.textView24 = textView24;
        this.view21 = view21;
        this.textView25 = textView25;
        this.view22 = view22;
        this.textView26 = textView26;
        this.view23 = view23;
        this.textView27 = textView27;
        this.view24 = view24;
        this.view25 = view25;
        this.textView28 = textView28;
        this.view26 = view26;
        this.textView29 = textView29;
        this.view27 = view27;
        this.textView30 = textView30;
        this.view28 = view28;
        this.textView31 = textView31;
        this.view29 = view29;
        this.textView32 = textView32;
        this.view30 = view30;
        this.textView33 = textView33;
        this.view31 = view31;
        this.textView34 = textView34;
        this.view32 = view32;
        this.textView35 = textView35;
        this.textView36 = textView36;
        this.view33 = view33;
        this.textView37 = textView37;
        this.view34 = view34;
        this.constraintLayout2 = constraintLayout2;
        this.textView38 = textView38;
        this.view35 = view35;
        this.textView39 = textView39;
        this.view36 = view36;
        this.button1 = button1;
        this.scrollView1 = scrollView1;
        this.textView40 = textView40;
        this.view37 = view37;
        this.textView41 = textView41;
        this.view38 = view38;
        this.textView42 = textView42;
        this.view39 = view39;
        this.textView43 = textView43;
        this.view40 = view40;
        this.textView44 = textView44;
        this.view41 = view41;
        this.editText1 = editText1;
        this.textView45 = textView45;
        this.view42 = view42;
        this.textView46 = textView46;
        this.view43 = view43;
        this.textView47 = textView47;
        this.view44 = view44;
        this.textView48 = textView48;
        this.view45 = view45;
        this.textView49 = textView49;
        this.view46 = view46;
        this.textView50 = textView50;
        this.view47 = view47;
        // These lookups run after every field above is set and depend only on rootLayout;
        // findViewById returns null when no view in the tree under rootLayout, the root included,
        // has the requested id.
        this.fcmIdText = rootLayout.findViewById(com.evdabex.aliveecg.R.id.fcmIdText);
        this.authTokenText = rootLayout.findViewById(com.evdabex.aliveecg.R.id.authTokenText);
    }

    /**
     * Returns the stored root, the view a caller adds to a window or parent; for an instance from
     * inflate(inflater), this root has no parent until the caller attaches it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Convenience overload that passes no parent and attachToParent false, so the root is created
     * without parent-derived layout params and is left unattached.
     */
    @NonNull
    public static EcgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToParent false, then adds the root with addView only when the
     * caller asked to attach; passing parent to the inflater still lets it build layout params for
     * the root from the parent's type.
     */
    @NonNull
    public static EcgLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // LayoutIds2.ecgLayout selects the layout resource; the root it produces must be a
        // ConstraintLayout for the cast at the end of bind to succeed.
        View root = inflater.inflate(LayoutIds2.ecgLayout, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly with no check.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the attach step, so if a required view is missing the exception is
        // thrown after the root has already been added to parent.
        return bind(root);
    }

    /**
     * Works on any root, whether it came from inflate or was inflated elsewhere; each required
     * view is looked up by its ResourceIds constant, and the first lookup that returns null ends
     * the method with the exception built by missing, so no instance is ever built from a partial
     * tree.
     */
    @NonNull
    public static EcgLayoutBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup so that the throw that follows reports exactly the
        // id that failed; for example, if ecgView1 is absent, textView1 and textView2 have already
        // been found and the exception names ecgView1's resource.
        int id;

        id = ResourceIds.ecgTextView1;
        // findChildViewById searches the subtrees of rootView's children, so the root's own id
        // does not match here; its generic result is cast to TextView, which fails with
        // ClassCastException if the widget has another class.
        TextView textView1 = ViewBindings.findChildViewById(rootView, id);
        if (textView1 == null) {
            // missing returns rather than throws the exception, so writing throw here lets the
            // compiler see that execution stops, and textView1 is definitely non-null below.
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView2;
        TextView textView2 = ViewBindings.findChildViewById(rootView, id);
        if (textView2 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView1;
        // Lookups typed as plain View, like this one, can fail only when the view is absent, never
        // because of its class.
        View view1 = ViewBindings.findChildViewById(rootView, id);
        if (view1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView3;
        TextView textView3 = ViewBindings.findChildViewById(rootView, id);
        if (textView3 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView2;
        View view2 = ViewBindings.findChildViewById(rootView, id);
        if (view2 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView4;
        TextView textView4 = ViewBindings.findChildViewById(rootView, id);
        if (textView4 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView3;
        View view3 = ViewBindings.findChildViewById(rootView, id);
        if (view3 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView5;
        TextView textView5 = ViewBindings.findChildViewById(rootView, id);
        if (textView5 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView6;
        TextView textView6 = ViewBindings.findChildViewById(rootView, id);
        if (textView6 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView4;
        View view4 = ViewBindings.findChildViewById(rootView, id);
        if (view4 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView5;
        View view5 = ViewBindings.findChildViewById(rootView, id);
        if (view5 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView7;
        TextView textView7 = ViewBindings.findChildViewById(rootView, id);
        if (textView7 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView8;
        TextView textView8 = ViewBindings.findChildViewById(rootView, id);
        if (textView8 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView6;
        View view6 = ViewBindings.findChildViewById(rootView, id);
        if (view6 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgConstraintLayout1;
        // A container is checked the same way as a leaf view; finding it does not bind anything
        // inside it.
        ConstraintLayout constraintLayout1 = ViewBindings.findChildViewById(rootView, id);
        if (constraintLayout1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgIncludedComponents;
        // The included subtree is first located as a plain View, so its absence is reported
        // through missing like any other required view.
        View includedBindingView = ViewBindings.findChildViewById(rootView, id);
        if (includedBindingView == null) {
            throw missing(rootView, id);
        }
        // Binding of the included subtree is handed to IncludedComponentsBinding.bind; nothing
        // here catches what it throws, so a failure for one of its own children propagates out of
        // this method unchanged.
        IncludedComponentsBinding includedBinding = IncludedComponentsBinding.bind(includedBindingView);

        id = ResourceIds.ecgTextView9;
        TextView textView9 = ViewBindings.findChildViewById(rootView, id);
        if (textView9 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView7;
        View view7 = ViewBindings.findChildViewById(rootView, id);
        if (view7 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView10;
        TextView textView10 = ViewBindings.findChildViewById(rootView, id);
        if (textView10 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView8;
        View view8 = ViewBindings.findChildViewById(rootView, id);
        if (view8 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView11;
        TextView textView11 = ViewBindings.findChildViewById(rootView, id);
        if (textView11 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView9;
        View view9 = ViewBindings.findChildViewById(rootView, id);
        if (view9 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView12;
        TextView textView12 = ViewBindings.findChildViewById(rootView, id);
        if (textView12 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView10;
        View view10 = ViewBindings.findChildViewById(rootView, id);
        if (view10 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView13;
        TextView textView13 = ViewBindings.findChildViewById(rootView, id);
        if (textView13 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView11;
        View view11 = ViewBindings.findChildViewById(rootView, id);
        if (view11 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView14;
        TextView textView14 = ViewBindings.findChildViewById(rootView, id);
        if (textView14 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView12;
        View view12 = ViewBindings.findChildViewById(rootView, id);
        if (view12 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView13;
        View view13 = ViewBindings.findChildViewById(rootView, id);
        if (view13 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView14;
        View view14 = ViewBindings.findChildViewById(rootView, id);
        if (view14 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView15;
        View view15 = ViewBindings.findChildViewById(rootView, id);
        if (view15 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView16;
        View view16 = ViewBindings.findChildViewById(rootView, id);
        if (view16 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView17;
        View view17 = ViewBindings.findChildViewById(rootView, id);
        if (view17 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView15;
        TextView textView15 = ViewBindings.findChildViewById(rootView, id);
        if (textView15 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView16;
        TextView textView16 = ViewBindings.findChildViewById(rootView, id);
        if (textView16 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView17;
        TextView textView17 = ViewBindings.findChildViewById(rootView, id);
        if (textView17 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView18;
        TextView textView18 = ViewBindings.findChildViewById(rootView, id);
        if (textView18 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView19;
        TextView textView19 = ViewBindings.findChildViewById(rootView, id);
        if (textView19 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgSwitchCompat1;
        // SwitchCompat comes from AppCompat and does not extend the platform Switch, so a platform
        // Switch at this id would fail the cast.
        SwitchCompat switchCompat1 = ViewBindings.findChildViewById(rootView, id);
        if (switchCompat1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView18;
        View view18 = ViewBindings.findChildViewById(rootView, id);
        if (view18 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView19;
        View view19 = ViewBindings.findChildViewById(rootView, id);
        if (view19 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView20;
        TextView textView20 = ViewBindings.findChildViewById(rootView, id);
        if (textView20 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView21;
        TextView textView21 = ViewBindings.findChildViewById(rootView, id);
        if (textView21 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView20;
        View view20 = ViewBindings.findChildViewById(rootView, id);
        if (view20 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView22;
        TextView textView22 = ViewBindings.findChildViewById(rootView, id);
        if (textView22 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView23;
        TextView textView23 = ViewBindings.findChildViewById(rootView, id);
        if (textView23 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView24;
        TextView textView24 = ViewBindings.findChildViewById(rootView, id);
        if (textView24 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView21;
        View view21 = ViewBindings.findChildViewById(rootView, id);
        if (view21 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView25;
        TextView textView25 = ViewBindings.findChildViewById(rootView, id);
        if (textView25 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView22;
        View view22 = ViewBindings.findChildViewById(rootView, id);
        if (view22 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView26;
        TextView textView26 = ViewBindings.findChildViewById(rootView, id);
        if (textView26 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView23;
        View view23 = ViewBindings.findChildViewById(rootView, id);
        if (view23 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView27;
        TextView textView27 = ViewBindings.findChildViewById(rootView, id);
        if (textView27 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView24;
        View view24 = ViewBindings.findChildViewById(rootView, id);
        if (view24 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView25;
        View view25 = ViewBindings.findChildViewById(rootView, id);
        if (view25 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView28;
        TextView textView28 = ViewBindings.findChildViewById(rootView, id);
        if (textView28 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView26;
        View view26 = ViewBindings.findChildViewById(rootView, id);
        if (view26 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView29;
        TextView textView29 = ViewBindings.findChildViewById(rootView, id);
        if (textView29 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView27;
        View view27 = ViewBindings.findChildViewById(rootView, id);
        if (view27 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView30;
        TextView textView30 = ViewBindings.findChildViewById(rootView, id);
        if (textView30 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView28;
        View view28 = ViewBindings.findChildViewById(rootView, id);
        if (view28 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView31;
        TextView textView31 = ViewBindings.findChildViewById(rootView, id);
        if (textView31 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView29;
        View view29 = ViewBindings.findChildViewById(rootView, id);
        if (view29 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView32;
        TextView textView32 = ViewBindings.findChildViewById(rootView, id);
        if (textView32 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView30;
        View view30 = ViewBindings.findChildViewById(rootView, id);
        if (view30 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView33;
        TextView textView33 = ViewBindings.findChildViewById(rootView, id);
        if (textView33 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView31;
        View view31 = ViewBindings.findChildViewById(rootView, id);
        if (view31 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView34;
        TextView textView34 = ViewBindings.findChildViewById(rootView, id);
        if (textView34 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView32;
        View view32 = ViewBindings.findChildViewById(rootView, id);
        if (view32 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView35;
        TextView textView35 = ViewBindings.findChildViewById(rootView, id);
        if (textView35 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView36;
        TextView textView36 = ViewBindings.findChildViewById(rootView, id);
        if (textView36 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView33;
        View view33 = ViewBindings.findChildViewById(rootView, id);
        if (view33 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView37;
        TextView textView37 = ViewBindings.findChildViewById(rootView, id);
        if (textView37 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView34;
        View view34 = ViewBindings.findChildViewById(rootView, id);
        if (view34 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgConstraintLayout2;
        // Its lookup sits partway through the sequence, so its absence is reported only if every
        // earlier view exists.
        ConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
        if (constraintLayout2 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView38;
        TextView textView38 = ViewBindings.findChildViewById(rootView, id);
        if (textView38 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView35;
        View view35 = ViewBindings.findChildViewById(rootView, id);
        if (view35 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView39;
        TextView textView39 = ViewBindings.findChildViewById(rootView, id);
        if (textView39 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView36;
        View view36 = ViewBindings.findChildViewById(rootView, id);
        if (view36 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgButton1;
        // Any subclass of Button, including AppCompat or Material buttons, satisfies this cast.
        Button button1 = ViewBindings.findChildViewById(rootView, id);
        if (button1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgScrollView1;
        // The widget must be a ScrollView or a subclass of it; a NestedScrollView does not extend
        // ScrollView and would fail the cast.
        ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
        if (scrollView1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView40;
        TextView textView40 = ViewBindings.findChildViewById(rootView, id);
        if (textView40 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView37;
        View view37 = ViewBindings.findChildViewById(rootView, id);
        if (view37 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView41;
        TextView textView41 = ViewBindings.findChildViewById(rootView, id);
        if (textView41 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView38;
        View view38 = ViewBindings.findChildViewById(rootView, id);
        if (view38 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView42;
        TextView textView42 = ViewBindings.findChildViewById(rootView, id);
        if (textView42 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView39;
        View view39 = ViewBindings.findChildViewById(rootView, id);
        if (view39 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView43;
        TextView textView43 = ViewBindings.findChildViewById(rootView, id);
        if (textView43 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView40;
        View view40 = ViewBindings.findChildViewById(rootView, id);
        if (view40 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView44;
        TextView textView44 = ViewBindings.findChildViewById(rootView, id);
        if (textView44 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView41;
        View view41 = ViewBindings.findChildViewById(rootView, id);
        if (view41 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgEditText1;
        // Any EditText subclass, such as AppCompatEditText, satisfies this lookup.
        EditText editText1 = ViewBindings.findChildViewById(rootView, id);
        if (editText1 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView45;
        TextView textView45 = ViewBindings.findChildViewById(rootView, id);
        if (textView45 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView42;
        View view42 = ViewBindings.findChildViewById(rootView, id);
        if (view42 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView46;
        TextView textView46 = ViewBindings.findChildViewById(rootView, id);
        if (textView46 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView43;
        View view43 = ViewBindings.findChildViewById(rootView, id);
        if (view43 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView47;
        TextView textView47 = ViewBindings.findChildViewById(rootView, id);
        if (textView47 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView44;
        View view44 = ViewBindings.findChildViewById(rootView, id);
        if (view44 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView48;
        TextView textView48 = ViewBindings.findChildViewById(rootView, id);
        if (textView48 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView45;
        View view45 = ViewBindings.findChildViewById(rootView, id);
        if (view45 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView49;
        TextView textView49 = ViewBindings.findChildViewById(rootView, id);
        if (textView49 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView46;
        View view46 = ViewBindings.findChildViewById(rootView, id);
        if (view46 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgTextView50;
        TextView textView50 = ViewBindings.findChildViewById(rootView, id);
        if (textView50 == null) {
            throw missing(rootView, id);
        }

        id = ResourceIds.ecgView47;
        // Last required lookup; reaching the constructor call below means every preceding check
        // has passed.
        View view47 = ViewBindings.findChildViewById(rootView, id);
        if (view47 == null) {
            throw missing(rootView, id);
        }

        // The cast of the root happens only here, after all lookups, so a root of the wrong class
        // is reported only when every child exists; arguments must follow the constructor's
        // parameter order exactly, because many adjacent parameters share a type and a swap would
        // still compile.
        return new EcgLayoutBinding((ConstraintLayout) rootView,
                textView1,
                textView2,
                view1,
                textView3,
                view2,
                textView4,
                view3,
                textView5,
                textView6,
                view4,
                view5,
                textView7,
                textView8,
                view6,
                constraintLayout1,
                includedBinding,
                textView9,
                view7,
                textView10,
                view8,
                textView11,
                view9,
                textView12,
                view10,
                textView13,
                view11,
                textView14,
                view12,
                view13,
                view14,
                view15,
                view16,
                view17,
                textView15,
                textView16,
                textView17,
                textView18,
                textView19,
                switchCompat1,
                view18,
                view19,
                textView20,
                textView21,
                view20,
                textView22,
                textView23,
                textView24,
                view21,
                textView25,
                view22,
                textView26,
                view23,
                textView27,
                view24,
                view25,
                textView28,
                view26,
                textView29,
                view27,
                textView30,
                view28,
                textView31,
                view29,
                textView32,
                view30,
                textView33,
                view31,
                textView34,
                view32,
                textView35,
                textView36,
                view33,
                textView37,
                view34,
                constraintLayout2,
                textView38,
                view35,
                textView39,
                view36,
                button1,
                scrollView1,
                textView40,
                view37,
                textView41,
                view38,
                textView42,
                view39,
                textView43,
                view40,
                textView44,
                view41,
                editText1,
                textView45,
                view42,
                textView46,
                view43,
                textView47,
                view44,
                textView48,
                view45,
                textView49,
                view46,
                textView50,
                view47);
    }

    /**
     * Builds the exception but does not throw it; callers throw it themselves, so each lookup site
     * ends in a statement the compiler treats as terminating.
     */
    @NonNull
    private static NullPointerException missing(@NonNull View view, int id) {
        // getResourceName turns the numeric id into its package:type/entry name for the message;
        // for an id the resources do not know, it throws Resources.NotFoundException instead, and
        // that exception replaces the NullPointerException.
        String resId = view.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: " + resId);
    }
}
