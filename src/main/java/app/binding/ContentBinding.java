/*
 * Binds a layout's views to a ContentViewModel whose 22 ObservableField properties drive the text,
 * visibility, gravity, text colors, drawables and backgrounds of a title, subtitle, icon, progress
 * bar, three buttons and two option layouts. Pending work is kept as bits in one shared long.
 * setViewModel and invalidateAll set the two high bits, and each observable's change callback,
 * routed through onFieldChange by its local id 0-21, sets its own low bit. executeBindings takes
 * and clears those bits under the object's lock, re-reads and registers only the fields whose mask
 * matches, then pushes exactly those values to the views. The constructor ends with invalidateAll,
 * so the first pass binds every property.
 */
package app.binding;

import app.BR;
import app.attrs.ViewIds;
import app.viewmodel.ContentViewModel;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.ViewDataBinding;

/**
 * The view fields and the viewModel field used here are inherited from ItemBindingBase; this class
 * adds the view lookup table, the dirty-bit handling and the per-property bind and write steps.
 */
public class ContentBinding extends ItemBindingBase {

    /**
     * Maps the ids of views that carry no binding expressions to their slots in the array
     * mapBindings fills, so the constructor can hand the barriers, the footer layout and similar
     * views to the base class.
     */
    private static final SparseIntArray VIEWS_WITH_IDS;

    // Bits 0-21 mark the observable fields, 0x400000 the view model, 0x800000 a full rebind.
    private long dirtyFlags = -1L;

    /**
     * Sets the view model when the id is BR.viewModel; any other id is not a variable of this
     * layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is a variable of this layout, so this is the single id that is
        // consumed.
        if (BR.viewModel == variableId) {
            // A value that is not a ContentViewModel fails the cast with ClassCastException; null
            // passes the cast and leaves the binding with no model.
            setViewModel((ContentViewModel) variable);
            return true;
        }
        // False tells the caller that the id was not consumed by this binding.
        return false;
    }

    @Override
    public void setViewModel(ContentViewModel viewModel) {
        // The field is written outside the lock. The flag set below is what makes the next
        // executeBindings pass re-read it.
        this.viewModel = viewModel;
        synchronized(this){
            // 0x400000 is part of every read mask, because each mask is a field's own bit plus
            // 0xc00000. The next pass therefore re-reads and re-registers all 22 observables from
            // the new model; e.g. 0x400000 & 0xc00100 is non-zero for the subtitle text.
            dirtyFlags |= 0x400000L;
        }
        // Lets anything observing this binding's BR.viewModel property learn that the model was
        // replaced.
        notifyPropertyChanged(BR.viewModel);
        // Schedules a later executeBindings pass instead of binding at once.
        super.requestRebind();
    }

    static {
        // Slots 10-16 sit above the ten tagged views at 0-9, giving 17 slots in all, which is the
        // count passed to mapBindings.
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(ViewIds.contentLayout, 10);
        VIEWS_WITH_IDS.put(ViewIds.footerLayout, 11);
        VIEWS_WITH_IDS.put(ViewIds.secondaryImage, 12);
        VIEWS_WITH_IDS.put(ViewIds.firstBarrier, 13);
        VIEWS_WITH_IDS.put(ViewIds.innerOptionsLayout, 14);
        VIEWS_WITH_IDS.put(ViewIds.secondBarrier, 15);
        VIEWS_WITH_IDS.put(ViewIds.thirdBarrier, 16);
    }

    public ContentBinding(DataBindingComponent component, android.view.View v) {
        // mapBindings walks the view tree under v into an array of 17 slots, one for each index
        // the private constructor reads. The null argument passes no included layouts.
        this(component, v, mapBindings(component, v, 17, null, VIEWS_WITH_IDS));
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This is an assignment, not an OR, so pending low bits are dropped. Nothing is lost,
            // because 0x800000 is in every mask and forces every field to be re-read anyway.
            dirtyFlags = 0x800000L;
        }
        // Like setViewModel, this only schedules the pass.
        requestRebind();
    }

    private ContentBinding(DataBindingComponent component, android.view.View v, Object[] b) {
        // 22 is the number of observable local ids, matching bits 0-21 and the cases in
        // onFieldChange. Each b[...] entry is the view mapBindings placed in that slot, cast to
        // its widget type. A slot holding a different view type would throw ClassCastException
        // here.
        super(component, v, 22
            , (androidx.constraintlayout.widget.Barrier) b[13]
            , (androidx.constraintlayout.widget.Barrier) b[15]
            , (androidx.constraintlayout.widget.Barrier) b[16]
            , (android.widget.TextView) b[5]
            , (android.widget.ImageView) b[1]
            , (android.widget.ImageView) b[12]
            , (android.widget.Button) b[8]
            , (android.widget.Button) b[9]
            , (android.widget.Button) b[7]
            , (android.widget.TextView) b[3]
            , (android.widget.ProgressBar) b[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) b[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) b[0]
            , (android.widget.LinearLayout) b[6]
            , (android.widget.LinearLayout) b[14]
            , (android.widget.LinearLayout) b[4]
            , (android.widget.LinearLayout) b[11]
            );
        // These ten views are the ones written in executeBindings. Their layout tags are cleared
        // once mapBindings has located them.
        this.titleText.setTag(null);
        this.iconImage.setTag(null);
        this.primaryButton.setTag(null);
        this.secondaryButton.setTag(null);
        this.tertiaryButton.setTag(null);
        this.subtitleText.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout.setTag(null);
        this.optionsLayoutA.setTag(null);
        this.optionsLayoutC.setTag(null);
        // Attaches this binding to the root view so it can be looked up from v later.
        setRootTag(v);
        // Replaces the -1 initial flags with the full-rebind bit. Without this, the views would
        // keep their layout defaults until some flag was set.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step. A field change that lands while this
        // pass runs sets a bit in the cleared field and is handled by the next pass instead of
        // being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once, so every step of this pass uses the same model even if setViewModel runs
        // meanwhile. That call sets 0x400000, so a newer model gets its own pass.
        ContentViewModel viewModel = this.viewModel;
        // Observable holders, left null when viewModel is null or when a field's mask did not
        // match.
        androidx.databinding.ObservableField<Integer> viewModelSubtitleVisibility = null;
        androidx.databinding.ObservableField<String> viewModelSecondaryButtonText = null;
        androidx.databinding.ObservableField<Integer> viewModelIconVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelSecondaryButtonVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelOptionsAVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelProgressVisibility = null;
        androidx.databinding.ObservableField<String> viewModelTertiaryButtonText = null;
        androidx.databinding.ObservableField<Integer> viewModelPrimaryButtonVisibility = null;
        androidx.databinding.ObservableField<String> viewModelSubtitleText = null;
        androidx.databinding.ObservableField<Integer> viewModelOptionsCVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelTertiaryButtonVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelPrimaryButtonTextColor = null;
        androidx.databinding.ObservableField<Drawable> viewModelIconDrawable = null;
        androidx.databinding.ObservableField<Drawable> viewModelTertiaryButtonBackground = null;
        androidx.databinding.ObservableField<Integer> viewModelTitleVisibility = null;
        androidx.databinding.ObservableField<Integer> viewModelTertiaryButtonTextColor = null;
        androidx.databinding.ObservableField<Integer> viewModelTitleGravity = null;
        androidx.databinding.ObservableField<String> viewModelPrimaryButtonText = null;
        androidx.databinding.ObservableField<Drawable> viewModelSecondaryButtonBackground = null;
        androidx.databinding.ObservableField<Integer> viewModelSecondaryButtonTextColor = null;
        androidx.databinding.ObservableField<Drawable> viewModelPrimaryButtonBackground = null;
        androidx.databinding.ObservableField<String> viewModelTitleText = null;
        // Values pushed to the views. Each keeps 0 or null unless its field's mask matched. The
        // write steps use the same masks, so a default is written only on a pass that read the
        // field, e.g. one with a null model.
        int subtitleVisibility = 0;
        java.lang.String secondaryButtonText = null;
        int iconVisibility = 0;
        int secondaryButtonVisibility = 0;
        int optionsAVisibility = 0;
        int progressVisibility = 0;
        java.lang.String tertiaryButtonText = null;
        int primaryButtonVisibility = 0;
        java.lang.String subtitle = null;
        int optionsCVisibility = 0;
        int tertiaryButtonVisibility = 0;
        int primaryButtonTextColor = 0;
        Drawable iconDrawable = null;
        Drawable tertiaryButtonBackground = null;
        int titleVisibility = 0;
        int tertiaryButtonTextColor = 0;
        int titleGravity = 0;
        java.lang.String primaryButtonText = null;
        Drawable secondaryButtonBackground = null;
        int secondaryButtonTextColor = 0;
        Drawable primaryButtonBackground = null;
        java.lang.String title = null;

        // 0xffffff covers bits 0-23, every field bit plus both high bits. With none set, the reads
        // are skipped and no write mask can match either.
        if ((dirtyFlags & 0xffffffL) != 0) {


                // Each mask is the field's bit OR 0xc00000. A snapshot of 0x1 (subtitle visibility
                // changed) matches only 0xc00001, while 0x400000 or 0x800000 matches every block.
                if ((dirtyFlags & 0xc00001L) != 0) {

                        // With a null model the holder stays null, and safeUnbox yields 0. As a
                        // visibility, 0 is View.VISIBLE, so the subtitle is shown.
                        if (viewModel != null) {
                            // read viewModel.subtitleVisibility
                            viewModelSubtitleVisibility = viewModel.getSubtitleVisibility();
                        }
                        // Registration runs even when the holder is null, keeping local id 0 tied
                        // to what the current model exposes. A change on that holder comes back
                        // through onFieldChange case 0 and sets bit 0x1.
                        updateRegistration(0, viewModelSubtitleVisibility);


                        // read safeUnbox(viewModel.subtitleVisibility.get())
                        subtitleVisibility = ViewDataBinding.safeUnbox(viewModelSubtitleVisibility != null ? viewModelSubtitleVisibility.get() : null);
                }
                // Bit 1 (0x2) plus 0xc00000 gives this mask for the secondary button text.
                if ((dirtyFlags & 0xc00002L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryButtonText
                            viewModelSecondaryButtonText = viewModel.getSecondaryButtonText();
                        }
                        updateRegistration(1, viewModelSecondaryButtonText);


                        // A null holder or a null value leaves the text null, and setText is later
                        // called with null.
                        if (viewModelSecondaryButtonText != null) {
                            // read viewModel.secondaryButtonText.get()
                            secondaryButtonText = viewModelSecondaryButtonText.get();
                        }
                }
                // The icon visibility uses bit 2 (0x4), paired with the write mask that drives
                // iconImage.setVisibility.
                if ((dirtyFlags & 0xc00004L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.iconVisibility
                            viewModelIconVisibility = viewModel.getIconVisibility();
                        }
                        updateRegistration(2, viewModelIconVisibility);


                        // read safeUnbox(viewModel.iconVisibility.get())
                        iconVisibility = ViewDataBinding.safeUnbox(viewModelIconVisibility != null ? viewModelIconVisibility.get() : null);
                }
                if ((dirtyFlags & 0xc00008L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryButtonVisibility
                            viewModelSecondaryButtonVisibility = viewModel.getSecondaryButtonVisibility();
                        }
                        updateRegistration(3, viewModelSecondaryButtonVisibility);


                        // read safeUnbox(viewModel.secondaryButtonVisibility.get())
                        secondaryButtonVisibility = ViewDataBinding.safeUnbox(viewModelSecondaryButtonVisibility != null ? viewModelSecondaryButtonVisibility.get() : null);
                }
                if ((dirtyFlags & 0xc00010L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.optionsAVisibility
                            viewModelOptionsAVisibility = viewModel.getOptionsAVisibility();
                        }
                        updateRegistration(4, viewModelOptionsAVisibility);


                        // read safeUnbox(viewModel.optionsAVisibility.get())
                        optionsAVisibility = ViewDataBinding.safeUnbox(viewModelOptionsAVisibility != null ? viewModelOptionsAVisibility.get() : null);
                }
                if ((dirtyFlags & 0xc00020L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.progressVisibility
                            viewModelProgressVisibility = viewModel.getProgressVisibility();
                        }
                        updateRegistration(5, viewModelProgressVisibility);


                        // read safeUnbox(viewModel.progressVisibility.get())
                        progressVisibility = ViewDataBinding.safeUnbox(viewModelProgressVisibility != null ? viewModelProgressVisibility.get() : null);
                }
                // Bit 6 (0x40) plus 0xc00000 gives 0xc00040 for the tertiary button text.
                if ((dirtyFlags & 0xc00040L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.tertiaryButtonText
                            viewModelTertiaryButtonText = viewModel.getTertiaryButtonText();
                        }
                        updateRegistration(6, viewModelTertiaryButtonText);


                        if (viewModelTertiaryButtonText != null) {
                            // read viewModel.tertiaryButtonText.get()
                            tertiaryButtonText = viewModelTertiaryButtonText.get();
                        }
                }
                // Bit 7 (0x80) selects the primary button's visibility.
                if ((dirtyFlags & 0xc00080L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryButtonVisibility
                            viewModelPrimaryButtonVisibility = viewModel.getPrimaryButtonVisibility();
                        }
                        updateRegistration(7, viewModelPrimaryButtonVisibility);


                        // read safeUnbox(viewModel.primaryButtonVisibility.get())
                        primaryButtonVisibility = ViewDataBinding.safeUnbox(viewModelPrimaryButtonVisibility != null ? viewModelPrimaryButtonVisibility.get() : null);
                }
                if ((dirtyFlags & 0xc00100L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.subtitleText
                            viewModelSubtitleText = viewModel.getSubtitleText();
                        }
                        updateRegistration(8, viewModelSubtitleText);


                        if (viewModelSubtitleText != null) {
                            // read viewModel.subtitleText.get()
                            subtitle = viewModelSubtitleText.get();
                        }
                }
                // Bit 9 (0x200) covers the second option layout's visibility.
                if ((dirtyFlags & 0xc00200L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.optionsCVisibility
                            viewModelOptionsCVisibility = viewModel.getOptionsCVisibility();
                        }
                        updateRegistration(9, viewModelOptionsCVisibility);


                        // read safeUnbox(viewModel.optionsCVisibility.get())
                        optionsCVisibility = ViewDataBinding.safeUnbox(viewModelOptionsCVisibility != null ? viewModelOptionsCVisibility.get() : null);
                }
                // Bit 10 (0x400) gives 0xc00400 for the tertiary button's visibility.
                if ((dirtyFlags & 0xc00400L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.tertiaryButtonVisibility
                            viewModelTertiaryButtonVisibility = viewModel.getTertiaryButtonVisibility();
                        }
                        updateRegistration(10, viewModelTertiaryButtonVisibility);


                        // read safeUnbox(viewModel.tertiaryButtonVisibility.get())
                        tertiaryButtonVisibility = ViewDataBinding.safeUnbox(viewModelTertiaryButtonVisibility != null ? viewModelTertiaryButtonVisibility.get() : null);
                }
                // Colors go through safeUnbox too, so a null holder or null value gives 0 as the
                // color int.
                if ((dirtyFlags & 0xc00800L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryButtonTextColor
                            viewModelPrimaryButtonTextColor = viewModel.getPrimaryButtonTextColor();
                        }
                        updateRegistration(11, viewModelPrimaryButtonTextColor);


                        // read safeUnbox(viewModel.primaryButtonTextColor.get())
                        primaryButtonTextColor = ViewDataBinding.safeUnbox(viewModelPrimaryButtonTextColor != null ? viewModelPrimaryButtonTextColor.get() : null);
                }
                // Drawables are not unboxed. A null holder or null value leaves iconDrawable null.
                if ((dirtyFlags & 0xc01000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.iconDrawable
                            viewModelIconDrawable = viewModel.getIconDrawable();
                        }
                        updateRegistration(12, viewModelIconDrawable);

                        if (viewModelIconDrawable != null) {
                            // read viewModel.iconDrawable.get()
                            iconDrawable = viewModelIconDrawable.get();
                        }
                }
                if ((dirtyFlags & 0xc02000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.tertiaryButtonBackground
                            viewModelTertiaryButtonBackground = viewModel.getTertiaryButtonBackground();
                        }
                        updateRegistration(13, viewModelTertiaryButtonBackground);

                        if (viewModelTertiaryButtonBackground != null) {
                            // read viewModel.tertiaryButtonBackground.get()
                            tertiaryButtonBackground = viewModelTertiaryButtonBackground.get();
                        }
                }
                // Bit 14 (0x4000) governs the title's visibility.
                if ((dirtyFlags & 0xc04000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.titleVisibility
                            viewModelTitleVisibility = viewModel.getTitleVisibility();
                        }
                        updateRegistration(14, viewModelTitleVisibility);


                        // read safeUnbox(viewModel.titleVisibility.get())
                        titleVisibility = ViewDataBinding.safeUnbox(viewModelTitleVisibility != null ? viewModelTitleVisibility.get() : null);
                }
                // Bit 15 (0x8000) gives 0xc08000 for the tertiary text color.
                if ((dirtyFlags & 0xc08000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.tertiaryButtonTextColor
                            viewModelTertiaryButtonTextColor = viewModel.getTertiaryButtonTextColor();
                        }
                        updateRegistration(15, viewModelTertiaryButtonTextColor);


                        // read safeUnbox(viewModel.tertiaryButtonTextColor.get())
                        tertiaryButtonTextColor = ViewDataBinding.safeUnbox(viewModelTertiaryButtonTextColor != null ? viewModelTertiaryButtonTextColor.get() : null);
                }
                // Gravity also falls to 0 when the holder or its value is null.
                if ((dirtyFlags & 0xc10000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.titleGravity
                            viewModelTitleGravity = viewModel.getTitleGravity();
                        }
                        updateRegistration(16, viewModelTitleGravity);


                        // read safeUnbox(viewModel.titleGravity.get())
                        titleGravity = ViewDataBinding.safeUnbox(viewModelTitleGravity != null ? viewModelTitleGravity.get() : null);
                }
                // Bit 17 (0x20000) covers the primary button text.
                if ((dirtyFlags & 0xc20000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryButtonText
                            viewModelPrimaryButtonText = viewModel.getPrimaryButtonText();
                        }
                        updateRegistration(17, viewModelPrimaryButtonText);


                        if (viewModelPrimaryButtonText != null) {
                            // read viewModel.primaryButtonText.get()
                            primaryButtonText = viewModelPrimaryButtonText.get();
                        }
                }
                // Bit 18 (0x40000) gives 0xc40000 for the secondary button background.
                if ((dirtyFlags & 0xc40000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryButtonBackground
                            viewModelSecondaryButtonBackground = viewModel.getSecondaryButtonBackground();
                        }
                        updateRegistration(18, viewModelSecondaryButtonBackground);

                        if (viewModelSecondaryButtonBackground != null) {
                            // read viewModel.secondaryButtonBackground.get()
                            secondaryButtonBackground = viewModelSecondaryButtonBackground.get();
                        }
                }
                // Bit 19 (0x80000) selects the secondary text color.
                if ((dirtyFlags & 0xc80000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.secondaryButtonTextColor
                            viewModelSecondaryButtonTextColor = viewModel.getSecondaryButtonTextColor();
                        }
                        updateRegistration(19, viewModelSecondaryButtonTextColor);


                        // read safeUnbox(viewModel.secondaryButtonTextColor.get())
                        secondaryButtonTextColor = ViewDataBinding.safeUnbox(viewModelSecondaryButtonTextColor != null ? viewModelSecondaryButtonTextColor.get() : null);
                }
                // Bit 20 (0x100000) plus 0xc00000 gives 0xd00000.
                if ((dirtyFlags & 0xd00000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.primaryButtonBackground
                            viewModelPrimaryButtonBackground = viewModel.getPrimaryButtonBackground();
                        }
                        updateRegistration(20, viewModelPrimaryButtonBackground);

                        if (viewModelPrimaryButtonBackground != null) {
                            // read viewModel.primaryButtonBackground.get()
                            primaryButtonBackground = viewModelPrimaryButtonBackground.get();
                        }
                }
                // Bit 21 plus 0xc00000 gives 0xe00000, the highest field mask: 0x200000 | 0x400000
                // | 0x800000.
                if ((dirtyFlags & 0xe00000L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.titleText
                            viewModelTitleText = viewModel.getTitleText();
                        }
                        updateRegistration(21, viewModelTitleText);


                        if (viewModelTitleText != null) {
                            // read viewModel.titleText.get()
                            title = viewModelTitleText.get();
                        }
                }
        }
        // Writes reuse each field's read mask, so a view property is touched only when its value
        // was just read. A snapshot of 0x200000 sets only the title text: 0x200000 & 0xe00000 is
        // non-zero, and every other mask gives 0.
        if ((dirtyFlags & 0xc10000L) != 0) {

            this.titleText.setGravity(titleGravity);
        }
        if ((dirtyFlags & 0xe00000L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0xc04000L) != 0) {

            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0xc01000L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.iconImage, iconDrawable);
        }
        if ((dirtyFlags & 0xc00004L) != 0) {

            this.iconImage.setVisibility(iconVisibility);
        }
        if ((dirtyFlags & 0xd00000L) != 0) {

            // The adapter receives null when the model has no background holder or value.
            ViewBindingAdapter.setBackground(this.primaryButton, primaryButtonBackground);
        }
        if ((dirtyFlags & 0xc20000L) != 0) {

            TextViewBindingAdapter.setText(this.primaryButton, primaryButtonText);
        }
        if ((dirtyFlags & 0xc00800L) != 0) {

            // setTextColor takes the int as is, so a 0 from a missing value is applied too.
            this.primaryButton.setTextColor(primaryButtonTextColor);
        }
        if ((dirtyFlags & 0xc00080L) != 0) {

            this.primaryButton.setVisibility(primaryButtonVisibility);
        }
        if ((dirtyFlags & 0xc40000L) != 0) {

            ViewBindingAdapter.setBackground(this.secondaryButton, secondaryButtonBackground);
        }
        if ((dirtyFlags & 0xc00002L) != 0) {

            TextViewBindingAdapter.setText(this.secondaryButton, secondaryButtonText);
        }
        if ((dirtyFlags & 0xc80000L) != 0) {

            // The secondary button gets its color from bit 19 and its visibility from bit 3, in
            // separate steps.
            this.secondaryButton.setTextColor(secondaryButtonTextColor);
        }
        if ((dirtyFlags & 0xc00008L) != 0) {

            this.secondaryButton.setVisibility(secondaryButtonVisibility);
        }
        if ((dirtyFlags & 0xc02000L) != 0) {

            ViewBindingAdapter.setBackground(this.tertiaryButton, tertiaryButtonBackground);
        }
        if ((dirtyFlags & 0xc00040L) != 0) {

            TextViewBindingAdapter.setText(this.tertiaryButton, tertiaryButtonText);
        }
        if ((dirtyFlags & 0xc00400L) != 0) {

            this.tertiaryButton.setVisibility(tertiaryButtonVisibility);
        }
        if ((dirtyFlags & 0xc08000L) != 0) {

            this.tertiaryButton.setTextColor(tertiaryButtonTextColor);
        }
        if ((dirtyFlags & 0xc00100L) != 0) {

            // A null subtitle string is passed through to the adapter unchanged.
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0xc00001L) != 0) {

            this.subtitleText.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0xc00020L) != 0) {

            this.progressBar.setVisibility(progressVisibility);
        }
        // The int is passed unchanged to setVisibility, so it has to be one of View's visibility
        // values.
        if ((dirtyFlags & 0xc00010L) != 0) {

            this.optionsLayoutA.setVisibility(optionsAVisibility);
        }
        if ((dirtyFlags & 0xc00200L) != 0) {

            this.optionsLayoutC.setVisibility(optionsCVisibility);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the high bits, and the check holds the same lock the
            // writers use.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings (0-21). Each case
        // casts object to the holder type registered under that id, so the two tables must agree
        // for a change to reach the right flag.
        switch (localFieldId) {
            case 0 :
                return onChangeSubtitleVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 1 :
                return onChangeSecondaryButtonText((androidx.databinding.ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeIconVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 3 :
                return onChangeSecondaryButtonVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 4 :
                return onChangeOptionsAVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 5 :
                return onChangeProgressVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 6 :
                return onChangeTertiaryButtonText((androidx.databinding.ObservableField<String>) object, fieldId);
            case 7 :
                return onChangePrimaryButtonVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 8 :
                return onChangeSubtitleText((androidx.databinding.ObservableField<String>) object, fieldId);
            case 9 :
                return onChangeOptionsCVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 10 :
                return onChangeTertiaryButtonVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 11 :
                return onChangePrimaryButtonTextColor((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 12 :
                return onChangeIconDrawable((androidx.databinding.ObservableField<Drawable>) object, fieldId);
            case 13 :
                return onChangeTertiaryButtonBackground((androidx.databinding.ObservableField<Drawable>) object, fieldId);
            case 14 :
                return onChangeTitleVisibility((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 15 :
                return onChangeTertiaryButtonTextColor((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 16 :
                return onChangeTitleGravity((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 17 :
                return onChangePrimaryButtonText((androidx.databinding.ObservableField<String>) object, fieldId);
            case 18 :
                return onChangeSecondaryButtonBackground((androidx.databinding.ObservableField<Drawable>) object, fieldId);
            case 19 :
                return onChangeSecondaryButtonTextColor((androidx.databinding.ObservableField<Integer>) object, fieldId);
            case 20 :
                return onChangePrimaryButtonBackground((androidx.databinding.ObservableField<Drawable>) object, fieldId);
            case 21 :
                return onChangeTitleText((androidx.databinding.ObservableField<String>) object, fieldId);
        }
        // Ids outside 0-21 are never registered by this class and report no change.
        return false;
    }
    private boolean onChangeSubtitleVisibility(androidx.databinding.ObservableField<Integer> subtitleVisibility, int fieldId) {
        // Only BR._all, the whole-object change id, marks the field dirty. Other field ids are
        // ignored and return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0 pairs with mask 0xc00001 in executeBindings. Returning true reports the
                // change so a rebind can be scheduled.
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryButtonText(androidx.databinding.ObservableField<String> secondaryButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x2 = 1 << 1, matching local id 1 and mask 0xc00002.
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIconVisibility(androidx.databinding.ObservableField<Integer> iconVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryButtonVisibility(androidx.databinding.ObservableField<Integer> secondaryButtonVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOptionsAVisibility(androidx.databinding.ObservableField<Integer> optionsAVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x10 = 1 << 4 for the first option layout's visibility.
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressVisibility(androidx.databinding.ObservableField<Integer> progressVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTertiaryButtonText(androidx.databinding.ObservableField<String> tertiaryButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonVisibility(androidx.databinding.ObservableField<Integer> primaryButtonVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitleText(androidx.databinding.ObservableField<String> subtitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x100 = 1 << 8, matching local id 8 and mask 0xc00100.
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOptionsCVisibility(androidx.databinding.ObservableField<Integer> optionsCVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTertiaryButtonVisibility(androidx.databinding.ObservableField<Integer> tertiaryButtonVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonTextColor(androidx.databinding.ObservableField<Integer> primaryButtonTextColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIconDrawable(androidx.databinding.ObservableField<Drawable> iconDrawable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x1000 = 1 << 12, read and written under mask 0xc01000 for the icon drawable.
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTertiaryButtonBackground(androidx.databinding.ObservableField<Drawable> tertiaryButtonBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleVisibility(androidx.databinding.ObservableField<Integer> titleVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTertiaryButtonTextColor(androidx.databinding.ObservableField<Integer> tertiaryButtonTextColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleGravity(androidx.databinding.ObservableField<Integer> titleGravity, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x10000 = 1 << 16 for the title gravity, mask 0xc10000.
                dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonText(androidx.databinding.ObservableField<String> primaryButtonText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryButtonBackground(androidx.databinding.ObservableField<Drawable> secondaryButtonBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSecondaryButtonTextColor(androidx.databinding.ObservableField<Integer> secondaryButtonTextColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePrimaryButtonBackground(androidx.databinding.ObservableField<Drawable> primaryButtonBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x100000 = 1 << 20, read and written under mask 0xd00000.
                dirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleText(androidx.databinding.ObservableField<String> titleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                // 0x200000 = 1 << 21 is the last field bit. The next bit up, 0x400000, belongs to
                // setViewModel.
                dirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
}
