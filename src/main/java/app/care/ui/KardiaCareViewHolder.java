package app.care.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdabex.aliveecg.AppPreferencesActivity;
import com.evdabex.aliveecg.ResourceIds;

import app.adapters.ItemActionAdapter;
import app.util2.ClickListener;
import app.util2.UpSellNavigator;

/**
 * Join card for KardiaCare. Join opens the up-sell from the given source screen; close hands the
 * row's position to the adapter, which hides the card. Only users who can still join (the diary
 * passes its basic-user flag, as it does for the care plan's banner) and have not closed it
 * (join_kardia_care_state, which the main screen stores on close) see the card.
 */
public class KardiaCareViewHolder extends RecyclerView.ViewHolder {
    View joinButton;
    View closeButton;

    public KardiaCareViewHolder(View itemView, ItemActionAdapter adapter, boolean canJoin,
            boolean backgroundSyncOn, String sourceScreen) {
        super(itemView);
        joinButton = itemView.findViewById(ResourceIds.kardiaCareJoinButton);
        closeButton = itemView.findViewById(ResourceIds.kardiaCareCloseButton);
        joinButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                UpSellNavigator.INSTANCE.openUpSellFromSource(v.getContext(), sourceScreen);
            }
        });
        closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.onItemClicked(position);
                }
            }
        });
        bind(canJoin);
    }

    public void bind(boolean canJoin) {
        itemView.setVisibility(canJoin && !AppPreferencesActivity.isJoinKardiaCare(itemView.getContext()) ? View.VISIBLE : View.GONE);
    }
}
