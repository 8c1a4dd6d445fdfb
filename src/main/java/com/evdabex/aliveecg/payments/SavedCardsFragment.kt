/*
 * Lists the user's saved Braintree card payment methods and keeps the chosen one in an
 * activity-scoped BraintreeViewModel. When there are no saved cards, it shows an embedded card
 * entry form instead. The client token from the arguments builds the Braintree clients in
 * onAttach. onActivityCreated then either redraws a cached list or fetches nonces, and each fetch
 * result goes through showNonces to populateList or showAddCardFragment. Tapping a row, finding a
 * default card or getting a new card from the form all write to the view model and to
 * selectedPosition, which CardAdapter reads to mark the selected row.
 */
package com.evdabex.aliveecg.payments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import com.evdabex.aliveecg.StringResources
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.CardNonce
import com.braintreepayments.api.PaymentMethodClient
import com.braintreepayments.api.PaymentMethodNonce
import logging.Logger2

class SavedCardsFragment : Fragment(), PaymentMethodListFragment.Listener, CardFormFragment.Listener {

    private var listView: ListView? = null
    private var emptyView: View? = null
    private var adapter: CardAdapter? = null
    /**
     * Cached from the last fetch and kept with the fragment instance, so onActivityCreated can
     * redraw it without fetching again when the view is rebuilt.
     */
    private var nonces: List<PaymentMethodNonce>? = null
    /**
     * Index of the row shown as selected; getView compares each position with it, so every change
     * must be followed by notifyDataSetChanged to show up on screen.
     */
    private var selectedPosition = 0

    private var braintreeClient: BraintreeClient? = null
    private var paymentMethodClient: PaymentMethodClient? = null

    /**
     * Looked up on each access; ViewModelProvider on the same activity returns the same instance,
     * so the selected nonce is shared with everything else scoped to that activity. Throws through
     * requireActivity if the fragment is not attached.
     */
    private val braintreeViewModel : BraintreeViewModel
        get() {
            val parent = requireActivity()
            return ViewModelProvider(parent).get(BraintreeViewModel::class.java)
        }

    private fun showNonces(pNonces: List<PaymentMethodNonce>?){
        nonces = pNonces
        if (pNonces.isNullOrEmpty()) {
            showAddCardFragment()
        } else {
            AppUtils.setVisible(emptyView, false)
            populateList(pNonces)
        }
    }

    /**
     * Fetch the list of saved card payment methods.  Each one can be added to the adapter.
     */
    private fun fetchPaymentMethods() {
        AppUtils.setVisible(emptyView, false)
        val client = paymentMethodClient
        // An error is logged and the screen is left as it is. A null result without an error
        // reaches showNonces like an empty list and shows the card form.
        client?.getPaymentMethodNonces(true){ nonces, error ->
            if (error != null) {
                Logger2.warning("Card List Fragment - fetch failed: $error")
                return@getPaymentMethodNonces
            }
            if (nonces != null)
            for (nonce in nonces) {
                Logger2.debug("Card List Fragment - Payment Nonce = $nonce")
            }
            showNonces(nonces)
        }
    }

    private fun removeAddCardFragment(){
        // Looks up the form by the tag showAddCardFragment gave it; if no form was added, only a
        // warning is logged.
        val cardFragment = parentFragmentManager.findFragmentByTag("enter card") as CardFormFragment?
        if(cardFragment != null) {
            parentFragmentManager.beginTransaction()
                .remove(cardFragment)
                .commit()
        } else {
            Logger2.warning("removeAddCardFragment: fragment not found")
        }
    }

    /**
     * Fill in the list of card nonces in the adapter.
     */
    private fun populateList(nonces: List<PaymentMethodNonce>) {
        // Guards against running while detached, since braintreeViewModel calls requireActivity
        // and would throw; listView must already have been set by onCreateView.
        if(isAdded) {
            adapter = CardAdapter(nonces)
            listView!!.adapter = adapter

            // find the default (useSelectedNonce)
            var selected: PaymentMethodNonce? = null
            var n: Int
            // Example: with [A, B(default), C(default)] the loop stops at n = 1, so
            // selectedPosition is 1 and B goes to the view model.
            val count = nonces.size
            n = 0
            // The first default nonce wins, and later matches are ignored.
            while (n < count) {
                val nonce = nonces[n]
                if (nonce.isDefault) {
                    selected = nonce
                    selectedPosition = n
                    braintreeViewModel.setNonce(nonce)
                    break
                }
                ++n
            }

            // if there wasn't a default (useSelectedNonce)
            if (selected == null && nonces.isNotEmpty()) {
                selectedPosition = 0
                braintreeViewModel.setNonce(nonces[selectedPosition])
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Show the add card fragment if the API token is available
     */
    private fun showAddCardFragment(){
        if (this.isAdded) {
            AppUtils.setVisible(emptyView, true)
            // Create the card form fragment dynamically
            val cardFormFragment = CardFormFragment.newInstance(requireArguments().getString("client_token", null), this, 0)
            // The flag goes into the form's own arguments bundle, and requireArguments throws
            // unless newInstance already set one.
            val args = cardFormFragment.requireArguments()
            args.putBoolean("hide cta", true)

            requireView().findViewById<View>(ResourceIds.card_form_container)?.visibility = View.VISIBLE
            // Tagged "enter card" so removeAddCardFragment can find it; commitAllowingStateLoss
            // lets the add run even after state was saved, in which case it is not kept if the
            // activity is recreated from saved state.
            parentFragmentManager.beginTransaction()
                .add(ResourceIds.card_form_container, cardFormFragment, "enter card")
                .commitAllowingStateLoss() }
    }

    override fun onPaymentMethodSelected(frag: PaymentMethodListFragment, nonce: PaymentMethodNonce) {
        // The passed nonce is ignored; the whole list is fetched again and its default card
        // decides the selection.
        fetchPaymentMethods()
    }

    override fun onCardNonceCreated(frag: CardFormFragment, paymentMethodNonce: PaymentMethodNonce) {
        // Starts a new fetch, then selects the new card; when the fetched list is shown,
        // populateList sets the selection again from its default or first card.
        fetchPaymentMethods()
        selectedPosition = 0
        braintreeViewModel.setNonce(paymentMethodNonce)
        removeAddCardFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Nonces cached from an earlier fetch redraw the list directly; a null or empty cache
        // leads to a fetch.
        nonces?.let {
            if(it.isNotEmpty()) {
                AppUtils.setVisible(emptyView, false)
                populateList(it)
                return
            }
        }
        fetchPaymentMethods()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Without a token no clients are built, so fetchPaymentMethods later does nothing; any
        // failure while building them, including missing arguments, is rethrown with a message
        // about the token.
        try {

            // Grab the client Token you passed in
            val token = requireArguments().getString("client_token")

            // Check to see if you have a real non null token
            if (token != null) {

                // Set up the Braintree clients
                braintreeClient = BraintreeClient(requireActivity(), token)
                paymentMethodClient = PaymentMethodClient(braintreeClient!!)
            }
        }
        catch (e: Exception) {
            throw RuntimeException("Could not get a Braintree fragment.  Did you supply a well-formatted client_token?", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate Fragment View
        val rootView = inflater.inflate(LayoutIds2.fragment_saved_cards, container, false)
        emptyView = rootView.findViewById(ResourceIds.empty_view)
        listView = rootView.findViewById(ResourceIds.card_list)
        // Reads from the adapter's own list, so the nonce matches the row that was tapped.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            braintreeViewModel.setNonce(adapter!!.nonces[position])
            selectedPosition = position
            adapter!!.notifyDataSetChanged() }
        // Opens the card management dialog with the same token; this fragment implements
        // PaymentMethodListFragment.Listener, whose onPaymentMethodSelected here refetches the
        // list.
        rootView.findViewById<View>(ResourceIds.add_card_button)?.setOnClickListener { PaymentMethodListFragment.newInstance(requireArguments().getString("client_token", null), this, 11).show(parentFragmentManager, "card management") }

        return rootView
    }

    override fun onDetach() {
        super.onDetach()
    }

    private inner class CardAdapter(val nonces: List<PaymentMethodNonce>) : BaseAdapter() {

        override fun getCount(): Int {
            return nonces.size
        }

        override fun getItem(position: Int): Any {
            return nonces[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var row = convertView
            // Reuses a recycled row when one is given and inflates a new one otherwise.
            if (row == null) {
                row = LayoutInflater.from(activity).inflate(LayoutIds2.item_saved_card, parent, false)
            }

            val cardType = row!!.findViewById<ImageView>(ResourceIds.card_type_icon)
            val cardLabel = row.findViewById<TextView>(ResourceIds.card_label)
            val selected = row.findViewById<View>(ResourceIds.card_selected)
            val defaultTag = row.findViewById<View>(ResourceIds.card_default_tag)

            // Every item must be a CardNonce; any other payment method type would throw
            // ClassCastException here.
            val nonce = nonces[position] as CardNonce

            cardLabel?.text = getString(StringResources.card_label_format, nonce.cardType, nonce.lastTwo)

            cardType?.setImageResource(AppUtils.getCardType(nonce.cardType).frontResource)

            if (nonce.isDefault) {
                defaultTag?.visibility = View.VISIBLE
            } else {
                defaultTag?.visibility = View.GONE
            }

            row.tag = nonce
            // Set on every bind, so a recycled row never keeps the marker from its earlier
            // position.
            selected?.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            return row
        }
    }

    companion object {

        /**
         * Create a new instance of SavedCardsFragment by passing in a provided Braintree client token
         *
         * @param clientToken The client token to bootstrap the Braintree SDK
         * @return A new instance of SavedCardsFragment
         */
        fun newInstance(clientToken: String): SavedCardsFragment {
            // Stored under "client_token", the key that onAttach, showAddCardFragment and the add
            // card button read.
            val args = Bundle()
            args.putString("client_token", clientToken)
            val fragment = SavedCardsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
