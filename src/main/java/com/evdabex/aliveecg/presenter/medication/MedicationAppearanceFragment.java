/*
 * Lets the user build a medication's look from a shape and one or two colors inside a dialog, then
 * hands the result to a host listener. onCreateView binds the preview and button views and wires
 * click handlers. Each handler opens a small grid dialog of shapes or of a fixed color palette,
 * and the picked value flows back through a Consumer into applyAppearance. applyAppearance
 * normalises the colors, redraws the preview and writes the shape, leftColor and rightColor
 * fields, which the save actions then pass to SelectionListener.onAppearanceSelected. The listener
 * is fetched in onAttach and cleared in onDetach.
 */
package com.evdabex.aliveecg.presenter.medication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ClickListener;

import support.ids.MenuIds;
import com.evdabex.aliveecg.DimenResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.evdabex.data.models.MedicationShape;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.evdabex.telekardia.utils.AppUtils;

/**
 * Fragment to choose and show medication appearance.
 */
public class MedicationAppearanceFragment extends DialogFragment {
    /**
     * Fixed list of selectable colors in "#RRGGBB" form, filled by the static initializer at the
     * end of the class and wrapped as unmodifiable, so every dialog shares one instance that
     * adapters cannot change.
     */
    private static final List<String> COLOR_PALETTE;
    /**
     * The views below are null until onCreateView binds them from the layout, so applyAppearance
     * and the click handlers must not run before then.
     */
    Toolbar toolbar;
    ImageView leftImage;
    ImageView leftOverlayImage;
    ImageView rightImage;
    ImageView rightOverlayImage;
    View shapeButton;
    ImageView leftHighlightImage;
    ImageView rightHighlightImage;
    View doubleSidedGroup;
    View leftColorButton;
    ImageView leftTintImage;
    ImageView rightTintImage;
    View rightColorButton;
    View singleColorGroup;
    ImageView singleTintImage;
    /**
     * "#00FFFFFF" acts as an "unset" marker: applyAppearance replaces it before parsing, so a left
     * value of it becomes "#FFFFFF" and a right value of it copies the left color.
     */
    private String leftColor = "#00FFFFFF";
    private String rightColor = "#00FFFFFF";
    /**
     * Current selection; together with the two colors this is what the save actions report to the
     * listener.
     */
    private MedicationShape shape = MedicationShape.CAPSULE;
    /**
     * Set in onAttach and cleared in onDetach, so saving is only valid while the fragment is
     * attached.
     */
    private SelectionListener listener;

    /**
     * Holds one palette cell; colorSwatch is tinted with the cell's color.
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder {
        public final ImageView colorSwatch;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorSwatch = itemView.findViewById(ResourceIds.colorSwatch);
        }
    }

    /**
     * Shows each palette entry as a tinted swatch and forwards the tapped color to the callback.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private final List<String> colors;
        private final Consumer<String> callback;

        ColorAdapter(List<String> colors, Consumer<String> callback) {
            this.colors = colors;
            this.callback = callback;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, final int position) {
            String color = colors.get(position);

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
            // palette entries are all "#RRGGBB".
            holder.colorSwatch.setColorFilter(Color.parseColor(color));

            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    // Consumer.accept declares a checked Exception, so it is rethrown wrapped in a
                    // RuntimeException to leave the click handler.
                    try {
                        // Uses the position captured at bind time to look the color up again.
                        callback.accept(colors.get(position));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            return new ColorViewHolder(getLayoutInflater().inflate(LayoutIds2.itemMedicationColor, parent,
                    false));
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    /**
     * Holds the left and right halves of one shape preview plus their overlay images.
     */
    private class ShapeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView leftImage;
        public final ImageView rightImage;
        public final ImageView leftOverlayImage;
        public final ImageView rightOverlayImage;

        ShapeViewHolder(View itemView) {
            super(itemView);
            leftImage = itemView.findViewById(ResourceIds.shapeLeftImage);
            rightImage = itemView.findViewById(ResourceIds.shapeRightImage);
            leftOverlayImage = itemView.findViewById(ResourceIds.shapeLeftOverlayImage);
            rightOverlayImage = itemView.findViewById(ResourceIds.shapeRightOverlayImage);
        }
    }

    /**
     * Lists every MedicationShape, one cell per enum constant in declaration order, each previewed
     * in the colors current when the dialog was built.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {
        private final String leftColor;
        private final String rightColor;
        private final Consumer<MedicationShape> callback;

        ShapeAdapter(String leftColor,
                     String rightColor,
                     Consumer<MedicationShape> callback) {

            this.leftColor = leftColor;
            this.rightColor = rightColor;
            this.callback = callback;
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, final int position) {
            // Positions map straight onto MedicationShape.values(); getItemCount returns its
            // length, so the index is always in range.
            MedicationShape shape = MedicationShape.values()[position];

            holder.leftImage.setImageResource(shape.drawableLeft);
            // Only the base halves are tinted; the overlay images keep their own colors.
            holder.leftImage.setColorFilter(Color.parseColor(leftColor));
            holder.leftOverlayImage.setImageResource(shape.drawableOverlayLeft);

            holder.rightImage.setImageResource(shape.drawableRight);
            holder.rightImage.setColorFilter(Color.parseColor(rightColor));
            holder.rightOverlayImage.setImageResource(shape.drawableOverlayRight);

            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void doClick(View view) {
                    try {
                        // Same wrapping as in ColorAdapter; the shape is looked up again from the
                        // bound position.
                        callback.accept(MedicationShape.values()[position]);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            return new ShapeViewHolder(getLayoutInflater().inflate(LayoutIds2.itemMedicationShape, parent,
                    false));
        }

        @Override
        public int getItemCount() {
            return MedicationShape.values().length;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        applyAppearance(
                MedicationShape.CAPSULE,
                "#00FFFFFF",
                "#00FFFFFF"
        );
    }

    @Override
    public void onAttach(Context context) {
        // The style must be set before the dialog is created, hence before super.onAttach; 0 is
        // DialogFragment.STYLE_NORMAL, combined with the app's dialog theme.
        setStyle(
                0,
                ThemeStyleIds.dialogTheme
        );

        super.onAttach(context);

        // Looks up the SelectionListener for this context; the save actions call it without a null
        // check.
        listener = AppUtils.getListener(
                context,
                SelectionListener.class
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        inflater.inflate(
                MenuIds.medicationAppearance,
                menu
        );

        super.onCreateOptionsMenu(
                menu,
                inflater
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View ret = inflater.inflate(
                LayoutIds2.fragmentMedicationAppearance,
                container,
                false
        );

        toolbar = ret.findViewById(ResourceIds.toolbar);
        leftImage = ret.findViewById(ResourceIds.leftImage);
        leftOverlayImage = ret.findViewById(ResourceIds.leftOverlayImage);
        rightImage = ret.findViewById(ResourceIds.rightImage);
        rightOverlayImage = ret.findViewById(ResourceIds.rightOverlayImage);
        shapeButton = ret.findViewById(ResourceIds.shapeButton);
        leftHighlightImage = ret.findViewById(ResourceIds.leftHighlightImage);
        rightHighlightImage = ret.findViewById(ResourceIds.rightHighlightImage);
        doubleSidedGroup = ret.findViewById(ResourceIds.doubleSidedGroup);
        leftColorButton = ret.findViewById(ResourceIds.leftColorButton);
        leftTintImage = ret.findViewById(ResourceIds.leftTintImage);
        rightTintImage = ret.findViewById(ResourceIds.rightTintImage);
        rightColorButton = ret.findViewById(ResourceIds.rightColorButton);
        singleColorGroup = ret.findViewById(ResourceIds.singleColorGroup);
        singleTintImage = ret.findViewById(ResourceIds.singleTintImage);

        // Left side picker: opens the color dialog and applies the chosen color to the left side
        // only, keeping the current shape and right color.
        leftColorButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                buildColorDialog(new Consumer<String>() {
                    @Override
                    public void accept(String color) throws Exception {
                        applyColor(color);
                    }
                }).show();
            }

            // Reads the fields at tap time, not when the listener was created, so earlier picks
            // are kept.
            private void applyColor(String color) throws Exception {
                applyAppearance(
                        shape,
                        color,
                        rightColor
                );
            }
        });

        // Right side picker: keeps the current shape and left color and replaces only the right
        // color.
        rightColorButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                buildColorDialog(new Consumer<String>() {
                    @Override
                    public void accept(String color) throws Exception {
                        applyColor(color);
                    }
                }).show();
            }

            private void applyColor(String color) throws Exception {
                applyAppearance(
                        shape,
                        leftColor,
                        color
                );
            }
        });

        // Used when the shape is single sided: one chosen color is applied to both sides.
        singleColorGroup.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                buildColorDialog(new Consumer<String>() {
                    @Override
                    public void accept(String color) throws Exception {
                        applyColor(color);
                    }
                }).show();
            }

            private void applyColor(String color) throws Exception {
                applyAppearance(
                        shape,
                        color,
                        color
                );
            }
        });

        // Changes only the shape and keeps both colors. If the new shape is single sided,
        // applyAppearance copies the left color onto the right, so the old right color is lost.
        shapeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                buildShapeDialog(new Consumer<MedicationShape>() {
                    @Override
                    public void accept(MedicationShape medicationShape) throws Exception {
                        applyShape(medicationShape);
                    }
                }).show();
            }

            private void applyShape(MedicationShape shape) throws Exception {
                applyAppearance(
                        shape,
                        leftColor,
                        rightColor
                );
            }
        });

        // The navigation button only dismisses the dialog; nothing is reported to the listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(v);
            }
        });
        // The toolbar carries its own copy of the menu, and its item clicks are routed to
        // onMenuItemClicked.
        toolbar.inflateMenu(MenuIds.medicationAppearance);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMenuItemClicked(item);
            }
        });

        return ret;
    }

    private void closeDialog(View v) {
        dismiss();
    }

    /**
     * Reports the current shape and colors for the clicked toolbar item without checking its id,
     * then consumes the event by returning true.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        listener.onAppearanceSelected(
                this,
                shape,
                leftColor,
                rightColor
        );

        return true;
    }

    @Override
    public void onDetach() {
        // Cleared so the host is not referenced after detaching.
        listener = null;

        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item reports the selection; any other id goes to the default handling.
        if (item.getItemId() == ResourceIds.actionSave) {
            listener.onAppearanceSelected(
                    this,
                    shape,
                    leftColor,
                    rightColor
            );

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Normalises the requested appearance, redraws the preview and stores it. A null shape becomes
     * CAPSULE. An unset left color becomes white, and an unset right color copies the (already
     * normalised) left color. Example: (CAPSULE, "#00FFFFFF", "#00FFFFFF") gives left "#FFFFFF",
     * right "#FFFFFF"; ("#FF0000", "#00FFFFFF") gives red on both sides.
     */
    private void applyAppearance(
            MedicationShape shape,
            String leftColor,
            String rightColor) {

        if (shape == null) shape = MedicationShape.CAPSULE;

        // The left color is normalised first so the right fallback below copies a usable value,
        // never the marker.
        if ("#00FFFFFF".equals(leftColor)) {
            leftColor = "#FFFFFF";
        }

        if ("#00FFFFFF".equals(rightColor)) {
            rightColor = leftColor;
        }

        // Drawables are set for both halves in every case; only the tinting differs between single
        // and double sided shapes.
        leftImage.setImageResource(shape.drawableLeft);
        leftOverlayImage.setImageResource(shape.drawableOverlayLeft);
        rightImage.setImageResource(shape.drawableRight);
        rightOverlayImage.setImageResource(shape.drawableOverlayRight);
        // The highlight images reuse the overlay drawables of the shape.
        leftHighlightImage.setImageResource(shape.drawableOverlayLeft);
        rightHighlightImage.setImageResource(shape.drawableOverlayRight);

        // Double sided: each side keeps its own color, and the two per-side color buttons are
        // shown instead of the single color group.
        if (shape.isDoubleSided) {
            leftImage.setColorFilter(Color.parseColor(leftColor));
            rightImage.setColorFilter(Color.parseColor(rightColor));
            leftTintImage.setColorFilter(Color.parseColor(leftColor));
            rightTintImage.setColorFilter(Color.parseColor(rightColor));
            this.leftColor = leftColor;
            this.rightColor = rightColor;
            doubleSidedGroup.setVisibility(View.VISIBLE);
            singleColorGroup.setVisibility(View.GONE);
        } else {
            // Single sided: every image is tinted with the left color and the stored right color
            // is forced equal to it. Example: left "#3363F9", right "#FF0000" stores "#3363F9" for
            // both.
            leftImage.setColorFilter(Color.parseColor(leftColor));
            rightImage.setColorFilter(Color.parseColor(leftColor));
            leftTintImage.setColorFilter(Color.parseColor(leftColor));
            rightTintImage.setColorFilter(Color.parseColor(leftColor));
            singleTintImage.setColorFilter(Color.parseColor(leftColor));
            this.leftColor = leftColor;
            this.rightColor = leftColor;
            doubleSidedGroup.setVisibility(View.GONE);
            singleColorGroup.setVisibility(View.VISIBLE);
        }

        // The shape is stored last, after the views are updated with the normalised values.
        this.shape = shape;
    }

    /**
     * Builds, but does not show, a dialog listing all shapes in a two-column grid; the caller
     * shows it.
     */
    private Dialog buildShapeDialog(final Consumer<MedicationShape> callback) {
        final RecyclerView recycler = new RecyclerView(getContext());

        recycler.setLayoutManager(new GridLayoutManager(
                getContext(),
                2
        ));

        // The grid sits in a fixed square of 200dp converted to pixels; on a display with 2 pixels
        // per dp it is 400 by 400 pixels and scrolls if the items do not fit.
        int largeDimen = (int) AppUtils.dpToPx(
                200.0F,
                getContext()
        );

        int m = getResources().getDimensionPixelSize(DimenResources.dialogPadding);

        FrameLayout wrapper = new FrameLayout(getActivity());

        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
                largeDimen,
                largeDimen
        );

        dialogParams.gravity = Gravity.CENTER;
        // Padding comes from the dialogPadding dimension and is applied equally on all four sides
        // of the wrapper.
        wrapper.setPadding(m, m, m, m);
        wrapper.addView(recycler, dialogParams);

        // The cancel button has no listener, so it only closes the dialog. The dialog is created
        // before the adapter because the item callback must capture it to dismiss it.
        final Dialog ret = new AlertDialog.Builder(
                getContext()
        )
                .setTitle(StringResources.chooseShapeTitle)
                .setView(wrapper)
                .setNegativeButton(
                        StringResources.cancel,
                        null
                )
                .create();

        // The previews use the current fragment colors, captured now; later color changes do not
        // update an already built dialog.
        recycler.setAdapter(new ShapeAdapter(
                leftColor,
                rightColor,
                new Consumer<MedicationShape>() {
                    @Override
                    public void accept(MedicationShape medicationShape) throws Exception {
                        dismissAndAcceptShape(
                                ret,
                                callback,
                                medicationShape
                        );
                    }
                }
        ));

        return ret;
    }

    /**
     * Closes the picker before handing on the choice, so the preview update from the callback
     * happens with the picker already gone.
     */
    private static void dismissAndAcceptShape(final Dialog ret,
                                              Consumer<MedicationShape> callback,
                                              MedicationShape medicationShape) throws Exception {

        ret.dismiss();

        callback.accept(medicationShape);
    }

    /**
     * Same layout as the shape dialog, but its two-column grid holds the 20 palette swatches,
     * giving 10 rows.
     */
    private Dialog buildColorDialog(final Consumer<String> callback) {
        final RecyclerView recycler = new RecyclerView(getContext());

        recycler.setLayoutManager(new GridLayoutManager(
                getContext(),
                2
        ));

        int largeDimen = (int) AppUtils.dpToPx(
                200.0F,
                getContext()
        );

        int m = getResources().getDimensionPixelSize(DimenResources.dialogPadding);
        FrameLayout wrapper = new FrameLayout(getActivity());
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
                largeDimen,
                largeDimen
        );

        dialogParams.gravity = Gravity.CENTER;

        wrapper.setPadding(
                m,
                m,
                m,
                m
        );

        wrapper.addView(
                recycler,
                dialogParams
        );

        final Dialog ret = new AlertDialog.Builder(
                getContext()
        )
                .setTitle(StringResources.chooseColorTitle)
                .setView(wrapper)
                .setNegativeButton(
                        StringResources.cancel,
                        null
                )
                .create();

        // The shared palette is passed directly; it is unmodifiable, so the adapter only reads it.
        recycler.setAdapter(
                new ColorAdapter(
                        COLOR_PALETTE,
                        new Consumer<String>() {
                            @Override
                            public void accept(String color) throws Exception {
                                dismissAndAcceptColor(
                                        ret,
                                        callback,
                                        color
                                );
                            }
                        }
                )
        );

        return ret;
    }

    /**
     * Mirrors dismissAndAcceptShape: close the picker first, then pass the chosen color on.
     */
    private static void dismissAndAcceptColor(final Dialog ret,
                                              Consumer<String> callback,
                                              String color) throws Exception {

        ret.dismiss();
        callback.accept(color);
    }

    /**
     * Implemented by the host that onAttach resolves; receives the fragment itself along with the
     * chosen shape and normalised colors, where the right color equals the left one for single
     * sided shapes.
     */
    public interface SelectionListener {
        void onAppearanceSelected(
                MedicationAppearanceFragment fragment,
                MedicationShape shape,
                String leftColor,
                String rightColor);
    }

    static {
        // Built in a temporary list, then frozen; the order here is the order the swatches appear
        // in, left to right and top to bottom.
        List<String> tempColors = new ArrayList<>();
        tempColors.add("#FFFFFF");
        tempColors.add("#F4F4F4");
        tempColors.add("#808080");
        tempColors.add("#000000");
        tempColors.add("#D3B489");
        tempColors.add("#9A662E");
        tempColors.add("#FF0000");
        tempColors.add("#FF66B4");
        tempColors.add("#FF8000");
        tempColors.add("#FFDAB7");
        tempColors.add("#F0F200");
        tempColors.add("#FFD800");
        tempColors.add("#00F000");
        tempColors.add("#00FFDD");
        tempColors.add("#3363F9");
        tempColors.add("#740098");
        tempColors.add("#D5CDF1");
        tempColors.add("#417505");
        tempColors.add("#B8E986");
        tempColors.add("#B7D3FF");
        COLOR_PALETTE = Collections.unmodifiableList(tempColors);
    }
}
