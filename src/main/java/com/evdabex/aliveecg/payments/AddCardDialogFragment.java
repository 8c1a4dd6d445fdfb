/*
 * Hosts a card-entry form in a dialog and passes its result to the fragment that opened it.
 * newInstance stores the client token in the arguments and records the caller as target.
 * onActivityCreated adds a CardFormFragment as a child only on first creation. When the child
 * reports a nonce, the dialog removes it, forwards the nonce to the target if the target
 * implements CardFormFragment.Listener, and dismisses itself. Cancelling and the close button
 * report onCanceled to that same target.
 */
package com.evdabex.aliveecg.payments;

import app.util2.ClickListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.braintreepayments.api.PaymentMethodNonce;

public class AddCardDialogFragment extends DialogFragment implements CardFormFragment.Listener {

    public static AddCardDialogFragment newInstance(String clientToken, Fragment target, int requestCode) {
        Bundle args = new Bundle();
        args.putString("client_token", clientToken);
        AddCardDialogFragment fragment = new AddCardDialogFragment();
        fragment.setArguments(args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        return fragment;
    }

    /**
     * The listener is looked up on every call, so it follows whatever target the fragment manager
     * holds. It returns null when no target is set or the target does not implement the listener.
     */
    private CardFormFragment.Listener findListener() {
        if (getTargetFragment() instanceof CardFormFragment.Listener) {
            return (CardFormFragment.Listener)getTargetFragment();
        }
        return null;
    }

    @Override
    public void onCardNonceCreated(CardFormFragment cardFormFragment, PaymentMethodNonce paymentMethodNonce) {
        // The child form is removed before the dialog closes. The same form and nonce are then
        // forwarded to the target.
        getChildFragmentManager().beginTransaction().remove(cardFormFragment).commit();
        if (findListener() != null) {
            findListener().onCardNonceCreated(cardFormFragment, paymentMethodNonce);
        }
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        String clientToken = args.getString("client_token");
        // The token is checked before the child is built, because the child's onAttach needs it to
        // create its Braintree client.
        if (clientToken == null) {
            throw new IllegalArgumentException("This Fragment requires a valid client token.  Use createForClientToken()");
        }

        // After a restore, the child fragment manager brings back the earlier form, so adding
        // another would put two forms in the container.
        if (savedInstanceState == null) {
            CardFormFragment cardFormFragment = CardFormFragment.newInstance(getArguments().getString("client_token"), null, 0);
            cardFormFragment.setCtaText(getString(StringResources.addCardCta));
            getChildFragmentManager().beginTransaction()
                    .add(ResourceIds.cardFormContainer, cardFormFragment)
                    .commit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The target hears of the cancel before the base class handles it.
        if (findListener() != null) {
            findListener().onCanceled();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, ThemeStyleIds.dialogTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.dialogAddCard, container, false);

        // The close button reports cancellation the same way a back-press or outside tap does
        // through onCancel, then dismisses.
        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (findListener() != null) {
                    findListener().onCanceled();
                }
                dismiss();
            }
        });

        return root;
    }
}
