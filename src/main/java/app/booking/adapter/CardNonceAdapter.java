/*
 * Shows saved payment card nonces as rows, each with a label, a card-type icon and a check mark,
 * and tracks one chosen nonce in selectedNonce. While nothing is chosen, row 0 counts as selected
 * in both getSelectedNonce and onBindViewHolder. Tapping a row stores its nonce and rebinds every
 * row, and each bind of the selected row reports it to the listener. setNonces swaps the list and
 * keeps the choice when an entry with the same nonce string is still there. Every entry must be a
 * CardNonce, or the casts throw ClassCastException.
 */
package app.booking.adapter;

import com.evdabex.aliveecg.R;
import app.attrs.DrawableIds;
import app.attrs.StringResIds;
import app.attrs.ViewIds;
import com.braintreepayments.cardform.utils.CardType;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.PaymentMethodNonce;
import com.evdabex.telekardia.utils.AppUtils;

import java.util.List;

public class CardNonceAdapter extends RecyclerView.Adapter<CardNonceAdapter.CardViewHolder> {

    private List<PaymentMethodNonce> nonces;
    private final OnCardSelectedListener listener;
    PaymentMethodNonce selectedNonce = null;
    /**
     * Returns the stored choice; if there is none, it stores the first entry as the choice, so
     * later binds compare against that entry's string. It returns null when the list is null or
     * empty.
     */
    public CardNonce getSelectedNonce() {
        if (selectedNonce != null) {
            return (CardNonce) selectedNonce;
        }

        if (nonces != null && nonces.size() > 0) {
            selectedNonce = nonces.get(0);
        }

        return (CardNonce) selectedNonce;
    }

    public interface OnCardSelectedListener {
        void onCardSelected(CardNonce nonce);
    }

    public CardNonceAdapter(List<PaymentMethodNonce> nonces, OnCardSelectedListener listener) {
        this.nonces = nonces;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CardViewHolder card, int position) {
        final CardNonce cardNonce = (CardNonce) nonces.get(position);

        String label = card.itemView.getContext().
                getString(StringResIds.cardLabel, cardNonce.getCardType(), cardNonce.getLastFour());

        card.titleView.setText(label);

        boolean selected = false;
        // Rows are matched on nonce strings, not identity, so an equal nonce from a replaced list
        // still shows as selected.
        if (selectedNonce != null) {
            selected = selectedNonce.getString().equals(cardNonce.getString());
        } else if (position == 0) {
            selected = true;
        }

        if (selected) {
            // The listener fires on every bind of the selected row, not only on taps, so it can be
            // called again for the same card after a rebind or when the row scrolls back into
            // view.
            listener.onCardSelected(cardNonce);
        }
        card.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        card.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedNonce = cardNonce;
                // A full rebind is needed because the previously checked row must hide its mark;
                // the listener then receives the new card when its row is bound.
                notifyDataSetChanged();
            }
        });

        // If AppUtils finds no CardType for the nonce's type, the row falls back to the default
        // card drawable.
        CardType cardType = AppUtils.getCardType(cardNonce.getCardType());
        if (cardType != null) {
            int drawableId = cardType.getFrontResource();
            card.cardIconView.setImageResource(drawableId);
        } else {
            card.cardIconView.setImageResource(DrawableIds.defaultCard);
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_nonce_item, parent, false);
        return new CardViewHolder(v);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView checkView;
        ImageView cardIconView;

        public CardViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(ViewIds.cardTitle);
            checkView = (ImageView) v.findViewById(ViewIds.cardCheck);
            cardIconView = (ImageView) v.findViewById(ViewIds.cardIcon);
        }
    }

    /**
     * Keeps the current choice if an entry with the same nonce string is in the new list. Otherwise the
     * selection is cleared and row 0 becomes the default again.
     */
    public void setNonces(List<PaymentMethodNonce> nonces) {
        this.nonces = nonces;
        if (selectedNonce != null) {
            PaymentMethodNonce postAddSelect = null;
            for (PaymentMethodNonce n : nonces) {
                if (selectedNonce.getString().equals(n.getString())) {
                    postAddSelect = n;
                    break;
                }
            }
            selectedNonce = postAddSelect;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The list must not be null here, although getSelectedNonce allows a null list.
        return nonces.size();
    }

}
