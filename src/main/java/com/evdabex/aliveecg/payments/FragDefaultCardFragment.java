/*
 * Shows the user's saved payment card, or a form to add one, through the Braintree client library.
 * The client token comes from saved state, from the fragment arguments, or from the server through
 * ClientTokenTask. With a token, setupBraintree builds the clients, and getPaymentMethodNonces
 * calls onResult with the stored methods. The first method is shown as the current card; when
 * there is none, a CardFormFragment is added. Loaded lists, chosen cards and errors go to each
 * NonceListener among the activity, the target fragment and the parent fragment. onCreateView must
 * bind the views before these callbacks write to them.
 */
package com.evdabex.aliveecg.payments;

import app.util2.ClickListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evdabex.aliveecg.StringResources;
import app.attrs.ViewIds;
import com.evdabex.aliveecg.LayoutIds;
import com.evdabex.sync.ServerUrls;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GetPaymentMethodNoncesCallback;
import com.braintreepayments.api.PaymentMethodClient;
import com.braintreepayments.api.PaymentMethodNonce;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.webapp.WebAppService;

import com.evdabex.telekardia.utils.AppUtils;

import logging.Logger2;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import json.JsonNavigator;

import okhttp3.Response;

public class FragDefaultCardFragment extends Fragment implements CardFormFragment.Listener, PaymentMethodListFragment.Listener, GetPaymentMethodNoncesCallback {

    /**
     * Argument key for a client token supplied by the caller; when the key is absent, the token is
     * fetched from the server.
     */
    private static final String ARG_PARAM1 = "client token arg";
    private static final String ARG_MEMO = "card memo";
    /**
     * Saved-state key for the token, so a recreated fragment skips the fetch.
     */
    private static final String PARAMS_CLIENT_TOKEN = "client token";
    private static final String PARAM1_ACTION_TEXT = "action txt";

    /**
     * Set from saved state, from the arguments or from a finished fetch. It is also passed to the
     * card form and to the payment method list.
     */
    private String clientToken;

    private TextView cardSummaryView;
    private ImageView cardLogoView;
    private TextView defaultBadgeView;
    private TextView actionTextView;
    private TextView memoView;

    /**
     * Card last shown. It stays null until a card is shown, and while it is null, tapping the
     * action text does nothing.
     */
    private PaymentMethodNonce selectedNonce;

    /**
     * Non-null only while a fetch is running or after onPause has cancelled it. It is cleared when
     * the result arrives, so onResume starts no second fetch.
     */
    private ClientTokenTask clientTokenTask;
    // Held here because the task holds its consumer only weakly.
    private final Consumer<ClientTokenTask> clientTokenConsumer = task -> onClientTokenFetched(task);

    /**
     * Both stay null until setupBraintree succeeds; callers check paymentMethodClient before using
     * it.
     */
    private BraintreeClient braintreeClient;
    private PaymentMethodClient paymentMethodClient;

    private View progressView;


    /**
     * Callbacks for hosts of this fragment; each one receives the fragment as its first argument.
     */
    public interface NonceListener {

        void onNonceSelected(FragDefaultCardFragment nonceFragment, PaymentMethodNonce paymentMethodNonce);

        void onError(FragDefaultCardFragment nonceFragment, Exception error);

        void onNoncesLoaded(FragDefaultCardFragment nonceFragment, List<PaymentMethodNonce> paymentMethodNonces);
    }


    public FragDefaultCardFragment() {
        // Required empty public constructor
    }


    /**
     * A null token still stores the key, so onActivityCreated takes the supplied-token path rather
     * than fetching.
     */
    public static FragDefaultCardFragment newInstance(String clientToken, String cardMemo) {
        FragDefaultCardFragment fragment = new FragDefaultCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, clientToken);
        args.putString(ARG_MEMO, cardMemo);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * On failure, an error dialog is shown whose OK button passes the exception to listeners, and
     * the exception is recorded in Crashlytics. The clients then stay null, or only
     * braintreeClient is set if the second constructor threw.
     */
    private void setupBraintree() {
        try {
            braintreeClient = new BraintreeClient(requireContext(), clientToken);
            paymentMethodClient = new PaymentMethodClient(braintreeClient);

        } catch (Exception ex) {
            showErrorDialog(getString(StringResources.genericErrorMessage), ((dialog, which) -> onSetupErrorClick(ex, dialog, which)));
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    private void onSetupErrorClick(Exception ex, DialogInterface dialog, int which) {
        notifyListenersError(ex);
    }


    /**
     * Runs on the main thread from onPostExecute. With a token it sets up Braintree and requests
     * the stored methods. With a blank or missing token it shows an error dialog whose OK button
     * reports a null error to listeners.
     */
    private void onClientTokenFetched(ClientTokenTask task) {
        Logger2.debug("onClientTokenFetched: Got client token: %b", task.hasClientToken());
        clientTokenTask = null;

        if (task.hasClientToken()) {
            clientToken = ClientTokenTask.getToken(task);

            setupBraintree();

            // Passing true asks for the default payment method to come first in the list.
            if (paymentMethodClient != null) paymentMethodClient.getPaymentMethodNonces(true, this);
            Logger2.debug("onClientTokenFetched: Getting payment nonces");
        } else {
            showRetryDialog(((dialog, which) -> onClientTokenErrorClick(dialog, which)));
        }
    }


    private void onClientTokenErrorClick(DialogInterface dialog, int which) {
        notifyListenersError(null);
    }


    public void onBraintreeError(Exception error) {
        Logger2.error(error, "Braintree error");
        showRetryDialog((dialog, which) -> onCardErrorRetry(error, dialog, which));
    }


    private void onCardErrorRetry(Exception error, DialogInterface dialog, int which) {
        notifyListenersError(error);
    }


    /**
     * A null list becomes empty, so listeners never receive null. The first entry is cast to
     * CardNonce, so a list that starts with another payment method type throws ClassCastException.
     */
    public void handleNonces(List<PaymentMethodNonce> paymentMethodNonces) {
        if (paymentMethodNonces == null) {
            paymentMethodNonces = new ArrayList<>();
        }

        if (paymentMethodNonces.size() > 0) {
            CardNonce nonce = ((CardNonce) paymentMethodNonces.get(0));
            showCardNonce(nonce);
        } else {
            showAddPaymentFragment();
        }
        AppUtils.setLoading(progressView, true);
        notifyListenersNonces(paymentMethodNonces);
    }


    /**
     * Fills the summary with the card type and last two digits, picks the logo for that card type,
     * and shows the default badge only for the default method. It also records the card as
     * selectedNonce.
     */
    private void showCardNonce(PaymentMethodNonce nonce) {
        CardNonce cardNonce = ((CardNonce) nonce);
        cardSummaryView.setText(getString(StringResources.cardSummaryFormat, cardNonce.getCardType(), cardNonce.getLastTwo()));
        cardLogoView.setImageResource(AppUtils.getCardType(cardNonce.getCardType()).getFrontResource());
        if (nonce.isDefault()) {
            defaultBadgeView.setVisibility(View.VISIBLE);
        } else {
            defaultBadgeView.setVisibility(View.GONE);
        }

        selectedNonce = cardNonce;

    }


    /**
     * Adds the form through the parent fragment manager into cardFormContainer and hides the
     * summary. getView() must be non-null, which holds once onCreateView has returned.
     */
    private void showAddPaymentFragment() {
        String cardMemo = null;
        if(getArguments() != null){
            cardMemo = getArguments().getString(ARG_MEMO);
        }

        CardFormFragment frag = CardFormFragment.newInstanceWithMemo(clientToken, this, 0, cardMemo);
        getParentFragmentManager().beginTransaction().add(ViewIds.cardFormContainer, frag).commit();
        getView().findViewById(ViewIds.cardSummaryLayout).setVisibility(View.GONE);
        getView().findViewById(ViewIds.cardFormContainer).setVisibility(View.VISIBLE);
    }


    /**
     * Non-null text only replaces the label; it does not make a hidden view visible again.
     */
    public void showActionText(String actionText) {
        if (actionText != null) {
            actionTextView.setText(actionText);
        } else {
            actionTextView.setVisibility(View.GONE);
        }
    }


    /**
     * The dialog is not cancelable, so it closes only through OK and the given listener always
     * runs. It needs an attached activity.
     */
    protected void showErrorDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AppUtils.setLoading(progressView, true);
        new AlertDialog.Builder(getActivity()).
                setTitle(StringResources.errorDialogTitle).
                setMessage(message).
                setCancelable(false).
                setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }


    protected void showRetryDialog(DialogInterface.OnClickListener onClickListener) {
        showErrorDialog(getString(StringResources.genericErrorMessage), onClickListener);
    }


    /**
     * Showing the picked card does not notify listeners; they hear of it only when the action text
     * is tapped.
     */
    @Override
    public void onPaymentMethodSelected(PaymentMethodListFragment listFrag, PaymentMethodNonce paymentMethod) {
        showCardNonce(paymentMethod);
        listFrag.dismiss();
    }


    /**
     * A newly created card is removed from the form, shown, and reported to listeners right away.
     */
    @Override
    public void onCardNonceCreated(CardFormFragment cardForm, PaymentMethodNonce paymentMethodNonce) {
        getParentFragmentManager().beginTransaction().remove(cardForm).commit();
        showCardNonce(paymentMethodNonce);
        notifyListenersNonce(paymentMethodNonce);
    }


    /**
     * handleNonces runs even when an error arrives. A null list then counts as empty, so the card
     * form is added before the error dialog appears.
     */
    @Override
    public void onResult(List<PaymentMethodNonce> paymentMethodNonces, Exception error) {
        handleNonces(paymentMethodNonces);
        if (error != null) {
            onBraintreeError(error);
        }
    }


    /**
     * Calls each of the three hosts that implements NonceListener in turn; an object that is both
     * the target and the parent fragment is called twice. The two notify methods below follow the
     * same pattern.
     */
    private void notifyListenersError(Exception error) {
        if (getActivity() instanceof NonceListener) {
            ((NonceListener) getActivity()).onError(this, error);
        }

        if (getTargetFragment() instanceof NonceListener) {
            ((NonceListener) getTargetFragment()).onError(this, error);
        }

        if (getParentFragment() instanceof NonceListener) {
            ((NonceListener) getParentFragment()).onError(this, error);
        }
    }

    private void notifyListenersNonces(List<PaymentMethodNonce> noncesList) {
        if (getActivity() instanceof NonceListener) {
            ((NonceListener) getActivity()).onNoncesLoaded(this, noncesList);
        }

        if (getTargetFragment() instanceof NonceListener) {
            ((NonceListener) getTargetFragment()).onNoncesLoaded(this, noncesList);
        }

        if (getParentFragment() instanceof NonceListener) {
            ((NonceListener) getParentFragment()).onNoncesLoaded(this, noncesList);
        }
    }

    private void notifyListenersNonce(PaymentMethodNonce selectedPaymentMethodNonce) {
        if (getActivity() instanceof NonceListener) {
            ((NonceListener) getActivity()).onNonceSelected(this, selectedPaymentMethodNonce);
        }

        if (getTargetFragment() instanceof NonceListener) {
            ((NonceListener) getTargetFragment()).onNonceSelected(this, selectedPaymentMethodNonce);
        }

        if (getParentFragment() instanceof NonceListener) {
            ((NonceListener) getParentFragment()).onNonceSelected(this, selectedPaymentMethodNonce);
        }
    }


    /**
     * Defers to the interface's default method.
     */
    @Override
    public void onListDismissed(PaymentMethodListFragment fragment, boolean addClicked) {
        PaymentMethodListFragment.Listener.super.onListDismissed(fragment, addClicked);
    }


    @Override
    public void onCanceled() {
        CardFormFragment.Listener.super.onCanceled();
    }


    /**
     * Saved state wins over arguments, and arguments win over a server fetch. Only the fetch path
     * waits for onClientTokenFetched; the other two request the stored methods at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            clientToken = savedInstanceState.getString(PARAMS_CLIENT_TOKEN, null);
            setupBraintree();
            AppUtils.showLoading(progressView, false);
            if (paymentMethodClient != null) paymentMethodClient.getPaymentMethodNonces(true, this);
            if(savedInstanceState.containsKey(PARAM1_ACTION_TEXT)){
                showActionText(savedInstanceState.getString(PARAM1_ACTION_TEXT));
            }
        } else {
            AppUtils.showLoading(progressView, false);
            if (getArguments() != null && getArguments().containsKey(ARG_PARAM1)) {
                clientToken = getArguments().getString(ARG_PARAM1);
                setupBraintree();
                Logger2.debug("onActivityCreated: supplied client token: %b", clientToken != null);
                if (paymentMethodClient != null) paymentMethodClient.getPaymentMethodNonces(true, this);
            } else {
                Logger2.debug("onActivityCreated: fetching client token");
                clientTokenTask = new ClientTokenTask(clientTokenConsumer);
                clientTokenTask.execute();
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds.paymentCardLayout, container, false);
        cardSummaryView = v.findViewById(ViewIds.cardSummaryText);
        cardLogoView = v.findViewById(ViewIds.cardLogoImage);
        defaultBadgeView = v.findViewById(ViewIds.defaultBadge);
        progressView = v.findViewById(ViewIds.progressIndicator);
        actionTextView = v.findViewById(ViewIds.actionText);
        // Tapping the action text reports the current card as selected.
        actionTextView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                if(selectedNonce != null){
                    notifyListenersNonce(selectedNonce);
                }
            }
        });

        v.findViewById(ViewIds.addPaymentButton).setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                // Opens the stored-methods list as a dialog with this fragment as listener; a pick
                // comes back through onPaymentMethodSelected.
                PaymentMethodListFragment plf = PaymentMethodListFragment.newInstance(clientToken, FragDefaultCardFragment.this, 9911);
                plf.show(getParentFragmentManager(), "card_list");
            }
        });

        memoView = v.findViewById(ViewIds.memoText);
        // The memo is shown only when the arguments carry a non-null memo; with no arguments, the
        // layout's own visibility stays.
        if(getArguments() != null){
            String memoStr = getArguments().getString(ARG_MEMO);
            if(memoStr != null){
                memoView.setVisibility(View.VISIBLE);
                memoView.setText(memoStr);
            }else{
                memoView.setVisibility(View.GONE);
            }
        }

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A fetch cancelled by onPause starts again.
        if (clientTokenTask != null && clientTokenTask.isCancelled()) {
            clientTokenTask = new ClientTokenTask(clientTokenConsumer);
            clientTokenTask.execute();
        }
    }


    @Override
    public void onPause() {
        // cancel(false) does not interrupt the running request, but AsyncTask then skips
        // onPostExecute, so the token is dropped; the cancelled task is kept for onResume.
        if (clientTokenTask != null) {
            clientTokenTask.cancel(false);

        }
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved token is restored in onActivityCreated, which then needs no new fetch.
        outState.putString(PARAMS_CLIENT_TOKEN, clientToken);

        super.onSaveInstanceState(outState);
    }


    /**
     * Fetches a Braintree client token from the server and hands the finished task to the consumer.
     */
    public static class ClientTokenTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null when the request throws IOException or the response is unsuccessful.
         */
        private String clientToken;
        private final WeakReference<Consumer<ClientTokenTask>> consumerRef;

        public ClientTokenTask(Consumer<ClientTokenTask> consumer) {
            consumerRef = new WeakReference<>(consumer);
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Requests the token from the braintree/client_token path under the API v1 base
                // and reads the "client_token" field of a successful response. An IOException is
                // logged and leaves the token null.
                Response resp = WebAppService.getInstance().httpClient().newCall(AppUtils.toSecureUrl(ServerUrls.getApiV1Builder() + "braintree/client_token")).execute();
                if (resp.isSuccessful()) {
                    clientToken = JsonNavigator.parse(resp.body().string()).getStringValue("client_token");
                }
            } catch (IOException e) {
                Logger2.error(e, "Couldn't get Client Token");
            }
            return null;
        }


        @Override
        protected final void onPostExecute(Void args) {
            // Runs on the main thread. Nothing is delivered if the consumer has been garbage
            // collected or the task was cancelled. An exception from the consumer is rethrown
            // unchecked, because Consumer.accept declares Exception.
            Consumer<ClientTokenTask> consumer = consumerRef.get();
            if (consumer == null || isCancelled()) {
                return;
            }

            try {
                consumer.accept(this);
            } catch (Exception e) {
                throw new RuntimeException("Exception handling result", e);
            }
        }

        /**
         * A blank or null token counts as no token.
         */
        protected boolean hasClientToken() {
            return !AppUtils.isBlank(clientToken);
        }


        /**
         * Static accessor that lets the fragment read the token through the task it receives.
         */
        static String getToken(ClientTokenTask task) {
            return task.clientToken;
        }
    }
}
