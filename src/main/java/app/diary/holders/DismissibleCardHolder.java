/*
 * Shows a dismissible info card that starts visible only while the view model reports auto-sync as
 * off. Tapping the dismiss icon hides the card and tells the view model through hideWhatIsThis.
 */
package app.diary.holders;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.ViewIds;
import com.evdabex.aliveecg.kardiav2.MainActivityViewModel;

import app.util2.ClickListener;

public class DismissibleCardHolder extends RecyclerView.ViewHolder {
     CardView cardView;
     ImageView dismissView;

    public DismissibleCardHolder(View itemView, MainActivityViewModel viewModel) {
        super(itemView);
        cardView = itemView.findViewById(ViewIds.cardView);
        dismissView = itemView.findViewById(ViewIds.dismissView);
        dismissView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View view) {
                setCardVisible(false);
                viewModel.hideWhatIsThis();
            }
        });
        setCardVisible(!viewModel.isAutoSyncEnabled());
    }

    /**
     * Hiding collapses the height to zero as well as setting GONE; showing changes only the
     * visibility and leaves the layout params as they are.
     */
    public void setCardVisible(boolean visible) {
        cardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            cardView.getLayoutParams().height = 0;
        }
    }
}
