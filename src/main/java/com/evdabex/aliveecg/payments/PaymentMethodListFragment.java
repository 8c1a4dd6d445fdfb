/*
 * Shows the user's saved payment methods, fetched through the Braintree payment method client, as
 * a selectable list and reports the chosen one to a listener. onActivityCreated fetches the
 * methods unless some are already held. onNoncesLoaded then either shows the list or opens
 * AddCardDialogFragment when there are none. A card added there returns through
 * onCardNonceCreated, which fetches again so the new card can be selected. A null adapter means no
 * list was shown yet: closing then tells the listener there are no methods, and dismissal finishes
 * the host activity.
 */
package com.evdabex.aliveecg.payments;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.DrawableResources;
import com.evdabex.aliveecg.LayoutIds2;
import com.evdabex.aliveecg.ResourceIds;
import app.attrs.StringIds;
import com.evdabex.aliveecg.StringResources;
import com.evdabex.aliveecg.ThemeStyleIds;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;

import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;

import java.util.List;
import java.util.Objects;

/**
 Shows the user's saved payment methods and lets them select one
 for payment.  If they don't have any saved payment methods the
 add-card dialog is shown.
 */
public class PaymentMethodListFragment extends DialogFragment implements CardFormFragment.Listener {

    private BraintreeClient braintreeFragment;
    private PaymentMethodClient paymentClient;

    private PaymentMethodAdapter adapter;
    private ListView listView;
    private Button actionButton;
    private View progressView;
    private List<PaymentMethodNonce> nonces;
    /**
     * Position of the highlighted row. It starts at 0, so the first method is chosen unless the
     * user taps another row or a new card is detected.
     */
    private int selectedIndex;

    private void showPaymentMethods(List<PaymentMethodNonce> nonces) {
        adapter = new PaymentMethodAdapter(nonces);
        if (!getShowsDialog()) {
            // Set into a scrolling screen (the clinician review's card step), the list has no height of its
            // own to scroll its rows in: it takes all its rows' height.
            int height = listView.getDividerHeight() * (adapter.getCount() - 1);
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, listView);
                row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                height += row.getMeasuredHeight();
            }
            listView.getLayoutParams().height = height;
        }
        listView.setAdapter(adapter);
        actionButton.setVisibility(View.VISIBLE);

        // The button is toggled only when the "cta" argument equals the payment-method
        // call-to-action string, ignoring case. With any other cta, or none, the button keeps its
        // layout defaults. Example: an empty list with that cta gives a disabled button with grey
        // text.
        if(requireArguments().containsKey("cta")) {
            String cta = requireArguments().getString("cta");
            if (cta != null && cta.equalsIgnoreCase(getString(StringResources.paymentMethodCta))) {
                // The adapter is assigned at the top of this method, so the row count alone
                // decides this branch.
                if (adapter != null && adapter.getCount() > 0) {
                    actionButton.setBackground(getResources().getDrawable(DrawableResources.buttonEnabledBackground));
                    actionButton.setEnabled(true);
                    actionButton.setClickable(true);
                } else {
                    actionButton.setBackground(getResources().getDrawable(DrawableResources.buttonDisabledBackground));
                    actionButton.setTextColor(getResources().getColor(StringIds.disabledTextColor));
                    actionButton.setEnabled(false);
                    actionButton.setClickable(false);
                }
            }

        }
    }

    /**
     * The dialog is shown in this fragment's own manager with this fragment as target. Its
     * onCardNonceCreated and onCanceled calls therefore come back here.
     */
    private void showAddCardDialog() {
        String clientToken = getArguments().getString("client_token", null);
        AddCardDialogFragment.newInstance(clientToken, this, 0).show(getFragmentManager(), "enter new card");
    }

    public static PaymentMethodListFragment newInstance(String clientToken, Fragment target, int requestCode) {
        Bundle args = new Bundle();
        args.putString("client_token", clientToken);
        PaymentMethodListFragment fragment = new PaymentMethodListFragment();
        fragment.setArguments(args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        return fragment;
    }

    /**
     * Like newInstance, plus a "cta" argument. That argument labels the action button and decides
     * whether showPaymentMethods enables it.
     */
    public static PaymentMethodListFragment newInstanceWithCta(String clientToken, String cta, Fragment target, int requestCode) {
        Bundle args = new Bundle();
        args.putString("client_token", clientToken);
        args.putString("cta", cta);
        PaymentMethodListFragment fragment = new PaymentMethodListFragment();
        fragment.setArguments(args);
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }
        return fragment;
    }

    /**
     * Checks the target fragment first, then the hosting activity. requireActivity throws if the
     * fragment is not attached.
     */
    private Listener findListener() {
        if (getTargetFragment() instanceof Listener) {
            return (Listener)getTargetFragment();
        } else if (requireActivity() instanceof Listener) {
            return (Listener)requireActivity();
        } else {
            return null;
        }
    }

    /**
     * Returns the position in updatedNonces of the first nonce whose string is not in the current
     * list, or -1. It searches only when both lists exist and their sizes differ, so a list of
     * equal size yields -1. Example: old [A,B] and new [A,C,B] give 1.
     */
    private int indexOfNewNonce(List<PaymentMethodNonce> updatedNonces) {
        int index = -1;
        if (nonces != null && updatedNonces != null &&
                updatedNonces.size() != nonces.size()) {
            for (int i = 0; i < updatedNonces.size(); i++) {
                boolean found = false;
                for (PaymentMethodNonce nonce: nonces) {
                    if (nonce.getString().equals(updatedNonces.get(i).getString())) {
                        found = true;
                    }
                }
                if (!found) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Only moves the highlight. The choice is reported when the action button is pressed.
     */
    private void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        selectedIndex = position;
        adapter.notifyDataSetChanged();
    }

    private void onNoncesFetched(List<PaymentMethodNonce> nonces, Exception e) {
        // On failure the progress is hidden and the error is shown; the add-card dialog is not
        // opened.
        if (e != null) {
            // On failure the held nonces and adapter are unchanged, so an earlier list stays on
            // screen.
            AppUtils.hideView(progressView, true);
            if (getContext() != null) {
                Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        onNoncesLoaded(nonces);
    }

    private void fetchPaymentMethods() {
        AppUtils.showView(progressView, false);
        paymentClient.getPaymentMethodNonces(true, (nonces, e) -> onNoncesFetched(nonces, e));
    }

    @Override
    public void onCardNonceCreated(CardFormFragment d, PaymentMethodNonce nonce) {
        // refresh the payment methods list
        fetchPaymentMethods();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty list that is already held is redrawn without a network call. Otherwise the
        // methods are fetched, and an empty result opens the add-card dialog.
        if (nonces == null || nonces.isEmpty()) {
            fetchPaymentMethods();
        } else {
            AppUtils.hideView(progressView, false);
            showPaymentMethods(nonces);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            braintreeFragment = new BraintreeClient(requireActivity(), getArguments().getString("client_token"));
            paymentClient = new PaymentMethodClient(braintreeFragment);
        } catch (Exception e) {
            throw new RuntimeException("Could not get a Braintree fragment.  Did you supply a well-formatted client_token?", e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (findListener() != null) {
            // An adapter of null means no list was ever shown, which the listener receives as
            // noMethods.
            findListener().onListDismissed(this, adapter == null);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onCanceled() {
        // When no methods were shown, cancelling the add-card dialog also closes this list, and
        // onDismiss then finishes the activity.
        if (adapter == null) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, ThemeStyleIds.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.dialogPaymentMethods, container, false);

        progressView = root.findViewById(ResourceIds.paymentListProgress);

        listView = root.findViewById(ResourceIds.paymentMethodList);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));

        actionButton = root.findViewById(ResourceIds.paymentActionButton);
        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (adapter != null) {
                    // selectedIndex is read against the current adapter. The dialog is dismissed
                    // whether or not anything was reported.
                    PaymentMethodNonce nonce = (PaymentMethodNonce)adapter.getItem(selectedIndex);
                    if (findListener() != null) {
                        findListener().onPaymentMethodSelected(PaymentMethodListFragment.this, nonce);
                    }
                }
                dismiss();
            }
        });
        if (requireArguments().containsKey("cta")) {
            actionButton.setText(requireArguments().getString("cta"));
        }

        // Adding a card stays available even when saved methods exist.
        root.findViewById(ResourceIds.addCardButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                showAddCardDialog();
            }
        });

        root.findViewById(ResourceIds.closeButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if (findListener() != null) {
                    findListener().onListDismissed(PaymentMethodListFragment.this, adapter == null);
                }
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Ends the host activity whenever no list was ever shown, such as after a failed fetch or
        // a cancelled first card entry. This runs on every dismissal path.
        if (adapter == null) {
            requireActivity().finish();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("onResume");
    }


    /**
     * Implemented by the target fragment or the hosting activity. onListDismissed does nothing by
     * default.
     */
    public interface Listener {

        /**
         * Called when an existing method is selected.
         * @param d the dialog that called the method.
         * @param paymentMethodNonce the nonce representing the selected method.
         */
        void onPaymentMethodSelected(PaymentMethodListFragment d, PaymentMethodNonce paymentMethodNonce);


        /** Called when the user dismisses the dialog without selecting a payment method. */
        default void onListDismissed(PaymentMethodListFragment d, boolean noMethods) { }
    }

    public void onNoncesLoaded(List<PaymentMethodNonce> noncesFromTheServer) {
        // The new index must be computed against the previous list before nonces is replaced on
        // the next lines.
        int newIndex = indexOfNewNonce(noncesFromTheServer);
        if (newIndex != -1) {
            selectedIndex = newIndex;
        }
        nonces = noncesFromTheServer;
        // On an empty result the progress view is left visible behind the add-card dialog, and the
        // adapter stays null.
        if (nonces == null || nonces.isEmpty()) {
            // Launch the add-card dialog immediately if there are no stored nonces
            showAddCardDialog();
        } else {
            AppUtils.hideView(progressView, true);
            showPaymentMethods(noncesFromTheServer);
            adapter.notifyDataSetChanged();
        }
    }

    private class PaymentMethodAdapter extends BaseAdapter {

        private final List<PaymentMethodNonce> nonces;

        PaymentMethodAdapter(List<PaymentMethodNonce> nonces) {
            this.nonces = nonces;
        }

        @Override
        public int getCount() {
            return nonces.size();
        }

        @Override
        public Object getItem(int position) {
            return nonces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                row = inflater.inflate(LayoutIds2.itemPaymentMethod, parent, false);
            } else {
                row = convertView;
            }

            ImageView summaryIcon = row.findViewById(ResourceIds.cardIcon);
            TextView summary = row.findViewById(ResourceIds.cardSummary);
            View selectedIndicator = row.findViewById(ResourceIds.cardSelectedIndicator);
            View defaultBadge = row.findViewById(ResourceIds.cardDefaultBadge);

            // Every item is cast to CardNonce, so the list must hold only card nonces. The summary
            // formats the card type and getLastTwo value into cardSummaryFormat.
            CardNonce nonce = (CardNonce)nonces.get(position);
            summary.setText(getString(StringResources.cardSummaryFormat, nonce.getCardType(), nonce.getLastTwo()));
            summaryIcon.setImageResource(AppUtils.getCardType(nonce.getCardType()).getFrontResource());

            if (nonce.isDefault()) {
                defaultBadge.setVisibility(View.VISIBLE);
            } else {
                defaultBadge.setVisibility(View.GONE);
            }
            row.setTag(nonce);

            // Both branches set the visibility, because a recycled convertView may carry the
            // previous row's indicator state.
            if (position == selectedIndex) {
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                selectedIndicator.setVisibility(View.GONE);
            }

            return row;
        }
    }
}
