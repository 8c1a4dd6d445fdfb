/*
 * Shows a list of drugs in a RecyclerView, each row with a pill image made of tinted left and
 * right halves plus overlays, the drug name, dosage form and joined ingredient strengths. The
 * shape and colors for a row come from pluggable providers; when none is given, defaults read the
 * shape code and primary color of the drug at that position in the current list. The drugs list is
 * shared by getItemCount, binding and the default providers, and setDrugs swaps it, diffing by
 * public id for small lists and refreshing everything for large ones. A tap on a row hands the
 * bound drug to the DrugClickListener.
 */
package com.evdabex.aliveecg.presenter.medication;

import app.util.Pair2;
import app.util2.ClickListener;
import logging.Logger2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.data.models.Drug;
import com.evdabex.data.models.DrugIngredient;
import com.evdabex.data.models.MedicationShape;

import java.util.Iterator;
import java.util.List;

public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.MedicationViewHolder> {
    private final Context context;
	/**
	 * Not final because setDrugs swaps it; the default providers index into it by adapter
	 * position, so it must always be the list the RecyclerView was last notified about.
	 */
	private List<Drug> drugs;
	private final ShapeProvider shapeProvider;
	private final ColorProvider colorProvider;

    private final DrugClickListener listener;

    public interface ShapeProvider {
        MedicationShape shapeAt(MedicationAdapter adapter, int pos);
    }

	public interface ColorProvider {
        Pair2<String, String> colorsAt(MedicationAdapter adapter, int pos);
    }

    /**
     * A null shapeProvider or colorProvider falls back to a method reference bound to this
     * adapter; listener and context are stored unchecked, and every row tap calls listener
     * directly.
     */
    public MedicationAdapter(List<Drug> drugs, DrugClickListener listener, ShapeProvider shapeProvider, ColorProvider colorProvider, Context context){
        this.drugs = drugs;
        this.context = context;
        this.listener = listener;

        if(shapeProvider != null){
            this.shapeProvider = shapeProvider;
        } else {
            this.shapeProvider = this::lookupShape;
        }

        if(colorProvider != null){
            this.colorProvider = colorProvider;
        } else {
            this.colorProvider = this::lookupColors;
        }
	}

    /**
     * Holds the row's views, looked up once per inflated row so rebinding a recycled row does not
     * search the view tree again.
     */
    static class MedicationViewHolder extends RecyclerView.ViewHolder {
        ImageView placeholderImage;
        ImageView leftImage;
        ImageView rightImage;
        ImageView leftOverlayImage;
        ImageView rightOverlayImage;
        View shapeContainer;
        TextView nameText;
        TextView dosageFormText;
        TextView ingredientsText;

        MedicationViewHolder(View itemView) {
            super(itemView);

            placeholderImage = itemView.findViewById(ResourceIds.placeholderImage);
            leftImage = itemView.findViewById(ResourceIds.leftImage);
            rightImage = itemView.findViewById(ResourceIds.rightImage);
            leftOverlayImage = itemView.findViewById(ResourceIds.leftOverlayImage);
            rightOverlayImage = itemView.findViewById(ResourceIds.rightOverlayImage);
            shapeContainer = itemView.findViewById(ResourceIds.shapeContainer);

            nameText = itemView.findViewById(ResourceIds.nameText);
            dosageFormText = itemView.findViewById(ResourceIds.dosageFormText);
            ingredientsText = itemView.findViewById(ResourceIds.ingredientsText);
        }
    }

    @NonNull
    @Override
	public MedicationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches rows itself; passing parent still
		// gives the row the parent's layout params.
		View view =
			LayoutInflater.from(context).inflate(LayoutIds2.medicationListItem, parent, false);
		return new MedicationViewHolder(view);
	}

	/**
	 * Joins every non-empty ingredient strength with " / " and wraps the result in the
	 * strengthFormat string; for example "10 mg", "" and "5 mg" give "10 mg / 5 mg" before
	 * formatting. A null or empty ingredient list, or one where no ingredient has a strength,
	 * yields "".
	 */
	public static String formatStrengths(Context context, Drug drug) {
	    List<DrugIngredient> ingredients = drug.getIngredients();
        if(ingredients == null || ingredients.isEmpty()){
	        Logger2.warn("Drug %s(%s) had no ingredients?", drug.getPublicId(), drug.getName());
	        return "";
        }
        StringBuilder builder = new StringBuilder();
	    for(Iterator<DrugIngredient> i = ingredients.iterator(); i.hasNext();){
            DrugIngredient ingredient = i.next();
            if(!TextUtils.isEmpty(ingredient.getStrength())){
                // The separator goes in only before a second or later kept strength, so skipped
                // ingredients never leave a leading or doubled " / ".
                if(builder.length() > 0){
                    builder.append(" / ");
                }
                builder.append(ingredient.getStrength());
            } else {
                Logger2.debug("Skipped ingredient %s because no strength", ingredient);
            }
        }

        if(builder.length() > 0) {
	        return context.getString(StringResources.strengthFormat, builder.toString());
        } else {
            return "";
        }
    }

    /**
     * The adapter argument is ignored; only the shape code of the drug at pos is used, and if the
     * lookup gives null the row shows the placeholder instead.
     */
    private MedicationShape lookupShape(MedicationAdapter adapter, int pos) {
        Drug drug = drugs.get(pos);
        String shapeCode = drug.getShape();
        return MedicationShape.lookup(shapeCode);
    }

    private Pair2<String, String> lookupColors(MedicationAdapter adapter, int pos) {
	    // Both members are the primary color, so with the default provider the two halves are
	    // always tinted alike.
	    return new Pair2<>(drugs.get(pos).getPrimaryColor(), drugs.get(pos).getPrimaryColor());
    }

	@Override
	public void onBindViewHolder(@NonNull MedicationViewHolder holder, int position) {
        Drug drug = drugs.get(position);

        // A non-null shape shows the four layered images; null hides the shape container and shows
        // the placeholder.
        MedicationShape shape = shapeProvider.shapeAt(this, position);

        if(shape != null){
            // Both branches set both visibilities because holders are recycled: a row last bound
            // with a shape would otherwise keep showing it.
            holder.shapeContainer.setVisibility(View.VISIBLE);
            holder.placeholderImage.setVisibility(View.GONE);

            holder.leftImage.setImageResource(shape.drawableLeft);
            holder.leftOverlayImage.setImageResource(shape.drawableOverlayLeft);
            holder.rightImage.setImageResource(shape.drawableRight);
            holder.rightOverlayImage.setImageResource(shape.drawableOverlayRight);

            Pair2<String, String> colors = colorProvider.colorsAt(this, position);

            String leftColor = colors.first;
            String rightColor = colors.second;

            // Missing colors fall back in order: left to white, right to left; for example (null,
            // "#ff0000") on a double-sided shape gives white and red, while a single-sided shape
            // gets white on both halves. Color.parseColor throws IllegalArgumentException on a
            // string it cannot parse.
            if(leftColor == null) leftColor = "#ffffff";
            if(rightColor == null) rightColor = leftColor;
            // Single-sided shapes use the primary color on both halves
            if(!shape.isDoubleSided){
                rightColor = leftColor;
            }


            // Only the base halves are tinted; the overlay images keep their drawable colors.
            holder.leftImage.setColorFilter(Color.parseColor(leftColor));
            holder.rightImage.setColorFilter(Color.parseColor(rightColor));
        } else {
            holder.shapeContainer.setVisibility(View.GONE);
            holder.placeholderImage.setVisibility(View.VISIBLE);
        }
		holder.nameText.setText(drug.getName());
		holder.dosageFormText.setText(drug.getDosageForm());
        holder.ingredientsText.setText(formatStrengths(context, drug));
        // A fresh listener each bind captures this row's drug, replacing the one left from the
        // holder's previous position.
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                listener.onDrugClick(drug);
            }
        });
	}

	@Override
	public int getItemCount() {
		return drugs.size();
	}

	/**
	 * update must be non-null. The diff runs only when both lists have fewer than 600 items; for
	 * example old 200 and new 700 items skips the diff and notifies a full data change.
	 */
	public void setDrugs(List<Drug> update) {
	    // Small lists are diffed by public id; large ones are refreshed wholesale
	    if(update.size() < 600 && drugs.size() < 600) {
	        List<Drug> oldDrugs = drugs;
            // The list is swapped before the diff is dispatched so any rebinding triggered by the
            // dispatched updates reads the new list; calculateDiff runs synchronously on the
            // calling thread.
            drugs = update;
		    DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return oldDrugs.size();
				}

				@Override
				public int getNewListSize() {
					return update.size();
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					// Reporting every matched pair as unchanged means rows whose public id is in
					// both lists are kept or moved but not rebound.
					return true;
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					// Calls equals on the new item's public id, so that id must be non-null.
					return update.get(newItemPosition).getPublicId().equals(oldDrugs.get(oldItemPosition).getPublicId());
				}
			}).dispatchUpdatesTo(this);
        } else {
            drugs = update;
            notifyDataSetChanged();
        }
	}

    /**
     * Receives the drug of a tapped row.
     */
    public interface DrugClickListener {
		void onDrugClick(Drug drug);
	}
}
