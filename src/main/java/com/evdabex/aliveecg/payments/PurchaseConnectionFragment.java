/*
 * Shows a purchase summary built from fragment arguments and passes payment results from a
 * FragDefaultCardFragment on to whoever hosts it. newInstance packs the product, currency, price
 * and text into a Bundle. onCreateView reads the title, subtitle, currency and price back by the
 * same string keys to fill the layout. When the card fragment reports a selected nonce or an
 * error, the NonceListener callbacks forward it through notifySuccess or notifyError to any
 * PurchaseListener hosts.
 */
package com.evdabex.aliveecg.payments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import com.evdabex.aliveecg.StringResources;
import com.braintreepayments.api.PaymentMethodNonce;

import logging.Logger2;

import java.util.List;

public class PurchaseConnectionFragment extends Fragment implements FragDefaultCardFragment.NonceListener {

    /**
     * The host activity and the target fragment are checked separately. If both implement
     * PurchaseListener, each receives the error; if neither does, the error is dropped silently.
     */
    private void notifyError(Exception ex) {
        if (getActivity() instanceof PurchaseListener) {
            ((PurchaseListener)getActivity()).onPaymentError(this, ex);
        }
        if (getTargetFragment() instanceof PurchaseListener) {
            ((PurchaseListener)getTargetFragment()).onPaymentError(this, ex);
        }
    }

    /**
     * Uses the same two-way dispatch as notifyError: the activity first, then the target fragment,
     * each only when it implements PurchaseListener.
     */
    private void notifySuccess(PaymentMethodNonce nonce) {
        if (getActivity() instanceof PurchaseListener) {
            ((PurchaseListener)getActivity()).onPaymentNonce(this, nonce);
        }
        if (getTargetFragment() instanceof PurchaseListener) {
            ((PurchaseListener)getTargetFragment()).onPaymentNonce(this, nonce);
        }
    }

    public PurchaseConnectionFragment() {

    }

    public static PurchaseConnectionFragment newInstance(String productId, String currency, float price, String code, String title, String subtitle) {
        Logger2.d("FragPurchaseConnection.create(): pid " + productId + " currency: " + currency + " price " + price + " code " + code);
        // The keys written here must match the literal keys read in onCreateView. A mismatch gives
        // null strings or a 0 price rather than an exception.
        Bundle args = new Bundle();
        args.putString("currency", currency);
        args.putFloat("price", price);
        args.putString("product id", productId);
        args.putString("code", code);
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        PurchaseConnectionFragment res = new PurchaseConnectionFragment();
        res.setArguments(args);
        return res;
    }

    /**
     * The host activity or target fragment implements this to receive the outcome of the payment
     * step; purchFrag identifies which instance sent it.
     */
    public interface PurchaseListener {
        void onPaymentNonce(PurchaseConnectionFragment purchFrag, PaymentMethodNonce nonce);
        void onPaymentError(PurchaseConnectionFragment purchFrag, Exception error);
    }

    @Override
    public void onNonceSelected(FragDefaultCardFragment dmfrag, PaymentMethodNonce nonce) {
        notifySuccess(nonce);
    }

    @Override
    public void onNoncesLoaded(FragDefaultCardFragment dmfrag, List<PaymentMethodNonce> nonces) {

    }

    @Override
    public void onError(FragDefaultCardFragment dmfrag, Exception ex) {
        Logger2.i(ex, "Fatal error from FragDefaultCard");
        notifyError(ex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View myView = inflater.inflate(LayoutIds2.fragmentPurchaseConnection, root, false);
        String title = getArguments().getString("title");
        String subtitle = getArguments().getString("subtitle");

        // An empty or null title takes its view out of the layout with GONE instead of leaving a
        // blank line.
        if (TextUtils.isEmpty(title)) {
            ((TextView)(myView.findViewById(ResourceIds.purchaseTitle))).setVisibility(View.GONE);
        } else {
            ((TextView)(myView.findViewById(ResourceIds.purchaseTitle))).setText(title);
        }
        
        if (TextUtils.isEmpty(subtitle)) {
            ((TextView)(myView.findViewById(ResourceIds.purchaseSubtitle))).setVisibility(View.GONE);
        } else {
            ((TextView)(myView.findViewById(ResourceIds.purchaseSubtitle))).setText(subtitle);
        }

        // This runs after both checks above, so when the title and subtitle are both missing, the
        // subtitle view is given the default purchase text.
        if (TextUtils.isEmpty(subtitle) && (TextUtils.isEmpty(title))) {
            ((TextView)(myView.findViewById(ResourceIds.purchaseSubtitle))).setText(StringResources.defaultPurchaseSubtitle);
        }

        String currency = getArguments().getString("currency");
        // The match ignores case, so "USD" and "usd" both become "$". Any other code, such as
        // "eur", goes into the format string unchanged.
        if ("usd".equalsIgnoreCase(currency)) { // specialcase to make the $ look nice
            currency = "$";
        }

        ((TextView)(myView.findViewById(ResourceIds.purchasePrice))).setText(
                getString(StringResources.priceFormat, currency, getArguments().getFloat("price")));

        return myView;
    }


}
