/*
 * Gives RecyclerView adapters a position-based click callback that subclasses implement.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void onItemClicked(int position);

}
