/*
 * Collects a shipping address for a care-plan purchase, checks it locally and passes it to the
 * activity-scoped PurchaseKCPlanViewModel for validation. onCreateView inflates FormBinding and
 * attaches watchers that clear each field's error. It also fills the state spinner, subscribes to
 * the view model and shows the selected product's texts. A true value from getInfoVisible runs
 * submitForm. submitForm either marks empty or short fields in place or calls
 * validateShippingInformation. The address result then drives the progress dialog, the inline
 * field errors, a connection-failure dialog or the confirmation bottom sheet.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.adapters.StringSpinnerAdapter
import app.dialog2.AppDialogs
import app.dialog2.ProgressDialog2
import app.ui.binding2.FormBinding
import com.evdabex.aliveecg.AliveECGApp
import app.attrs.DrawableIds
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import com.evdabex.data.models.Product
import logging.Logger2
import com.evdabex.aliveecg.ArrayResources
import analytics.LoadState
import analytics.Resource

class ShippingInformationFragment : Fragment() {
    /**
     * activityViewModels scopes this to the hosting activity, so every fragment there that uses it
     * shares the selected product, the submit flag and the address result.
     */
    private val viewModel: PurchaseKCPlanViewModel by activityViewModels()
    private var navController: NavController? = null
    /**
     * Assigned in onCreateView; the helpers below reach views through it, so they assume the view
     * hierarchy exists when they run.
     */
    private var binding: FormBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FormBinding.inflate(inflater, container, false)
        // Sent through LocalBroadcastManager, so only receivers in this process that are
        // registered for this action get it; the extra carries false.
        val mIntent = Intent("show_hide_nav_menu_receiver")
        mIntent.putExtra("hideBottomNavigationButton", false)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(mIntent)
        val navHostFragment =
            requireActivity().supportFragmentManager.findFragmentById(ViewIds.nav_host_fragment) as NavHostFragment?
        navController = navHostFragment?.navController
        addAddressWatcher()
        addCityWatcher()
        addZipWatcher()
        // The spinner must have its adapter before submitForm or isFormComplete read selectedItem,
        // because both compare it with the select hint string.
        setupStateSpinner()
        addStateListener()
        // Observing with viewLifecycleOwner ties both subscriptions to this view, so a recreated
        // view subscribes again instead of stacking observers.
        setUpObservers()
        bindProduct(viewModel.getSelectedProduct())
        binding?.icon?.setOnClickListener { v: View ->
            finishOnClick(
                v
            )
        }
        return binding?.root
    }

    /**
     * Finishes the whole hosting activity, not just this screen.
     */
    private fun finishOnClick(v: View) {
        requireActivity().finish()
    }


    /**
     * Fills the header texts from the product, which may be null. updateShippingCost runs before
     * the KCHT check, so that check has the last word on timeText and infoText12.
     */
    private fun bindProduct(product: Product?) {
        binding?.hintText?.setText(CarePurchase.getPlanTitle(product))
        val actionsText: String? = CarePurchase.getActionText(
            product, viewModel.isSameAsSelected(),
            viewModel.getAnnualPriceText()
        )
        binding?.subtitleText?.setText(actionsText)

        updateShippingCost(viewModel.isDeviceBundleSelected(), product?.currency)

        product?.productID?.let {
            // Only products whose ID starts with the KCHT payment id get the KCHT text in
            // infoText12. Other products leave both views as updateShippingCost set them.
            if (it.startsWith(CarePurchase.PaymentType.PAYMENT_KCHT.id)) {

                binding?.timeText?.visibility = View.GONE
                binding?.infoText12?.setText(getString(StringResources.sipro_kcht_info_12))
            }
        }

        // Stays null unless the product has both a currency and an amount. For example, currency
        // "USD" with amount 49 gives formatSavingsNote("USD", 49f). The same text then goes to
        // both statusText and headerText.
        val labelText: String? = product?.currency?.let { cur ->
            product.amount?.toFloat()?.let { amt ->
                CarePurchase.formatSavingsNote(
                    cur, amt
                )
            }
        }
        binding?.statusText?.setText(labelText)
        binding?.headerText?.setText(labelText)
    }

    /**
     * Requires text in nameInput, dobInput and idInput and a spinner entry other than the hint.
     * surnameInput is not checked, so an empty surname still passes.
     */
    private fun isFormComplete(): Boolean {
        return (binding?.nameInput?.getText()!!.isNotEmpty()
                && binding?.dobInput?.getText()!!.isNotEmpty() && binding?.idInput?.getText()!!
            .isNotEmpty()
                && binding?.spinner?.selectedItem.toString() != getString(StringResources.select_hint))
    }

    private fun setupStateSpinner() {
        val adapter = StringSpinnerAdapter(requireActivity(), resources.getStringArray(ArrayResources.usStatesText))
        adapter.setMode(102)
        adapter.setAppearance(101)
        binding?.spinner?.setAdapter(adapter)
    }

    private fun setUpObservers() {
        viewModel.getAddressResult().observe(
            viewLifecycleOwner
        ) { mailingAddressResource ->
            when (mailingAddressResource.status) {
                // A null payload means the address was not accepted. Any other payload opens the
                // confirmation sheet as a child of this fragment.
                LoadState.SUCCESS -> {
                    hideProgressDialog()
                    if (mailingAddressResource.data == null) {

                        // All three fields get their invalid-value texts because isEmpty is false.
                        // City and zip each request focus in turn, so idInput ends up focused.
                        setAddressError(true, false)
                        setCityError(true, false)
                        setZipError(true, false)
                    } else {
                        PurchaseKCBottomSheet().show(childFragmentManager, "Shipping Confirmation")
                    }
                }

                // This branch also handles the NO_INTERNET error that submitForm posts, so an
                // offline submit ends in the same connection-failure dialog as a failed request.
                LoadState.ERROR -> {
                    viewModel.getAddressLive().postValue(null)
                    hideProgressDialog()
                    AppDialogs.showConnectionFailure(requireActivity())
                }

                // Shown at once, so that the answer's hideProgressDialog finds the dialog.
                LoadState.LOADING -> showProgressDialog()

                else -> Logger2.d("Other cases are not handled")
            }
        }

        // This is the submit trigger. The flag is set outside this fragment, and each true value
        // runs one submit.
        viewModel.getInfoVisible().observe(viewLifecycleOwner, { triggered ->
            onSubmitTriggered(triggered)
        })
    }

    private fun onSubmitTriggered(triggered: Boolean) {
        if(triggered) {
            submitForm()
            // hideInfo is called only after submitForm has read the form. False values pass
            // through without any effect.
            viewModel.hideInfo()
        }
    }

    /**
     * With a device bundle, footerText is the only one of these views left visible. Without one,
     * all four are hidden. labelTwo gets a zero-amount note only when a currency code is known; a
     * null code leaves its text unchanged.
     */
    private fun updateShippingCost(hasDeviceBundle: Boolean, currencyCode: String?) {
        if (hasDeviceBundle) {
            binding?.labelOne?.visibility = View.GONE
            binding?.labelTwo?.visibility = View.GONE
            binding?.footerText?.visibility = View.VISIBLE
            currencyCode?.let {
                binding?.labelTwo?.setText(
                    CarePurchase.formatSavingsNote(
                        it, 0f
                    )
                )
            }
            binding?.timeText?.visibility = View.GONE
        } else {
            binding?.labelOne?.visibility = View.GONE
            binding?.labelTwo?.visibility = View.GONE
            binding?.footerText?.visibility = View.GONE
            binding?.timeText?.visibility = View.GONE
        }
    }

    private fun setZipError(show: Boolean, isEmpty: Boolean) {
        // Density-scaled insets, for example 24px and 90px at a density of 2.0. They are set after
        // the background because Android's setBackground applies the drawable's own padding, which
        // would otherwise replace them.
        val padding12dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, it).toInt() }
        val padding45dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, it).toInt() }
        if (show) {
            binding?.idInput
                ?.setBackground(requireActivity().getDrawable(DrawableIds.inputErrorBackground))
            binding?.imageFour?.visibility = View.VISIBLE
            binding?.infoText7?.visibility = View.VISIBLE
            // isEmpty picks the message. True shows the generic proceed error for a blank field,
            // and false shows the invalid-zip text for a rejected value.
            if (isEmpty) {
                binding?.infoText7?.setText(getString(StringResources.proceed_error))
            } else {
                binding?.infoText7?.setText(getString(StringResources.invalid_zip))
            }
            binding?.idInput?.requestFocus()
        } else {
            binding?.idInput?.background =
                requireActivity().getDrawable(DrawableIds.inputBackground)
            binding?.imageFour?.visibility = View.GONE
            binding?.infoText7?.visibility = View.GONE
        }
        binding?.idInput?.setPadding(padding12dp, 0, padding45dp, 0)
    }

    private fun setCityError(show: Boolean, isEmpty: Boolean) {
        val padding12dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, it).toInt() }
        val padding45dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, it).toInt() }
        if (show) {
            binding?.dobInput
                ?.setBackground(requireActivity().getDrawable(DrawableIds.inputErrorBackground))
            binding?.imageThree?.visibility = View.VISIBLE
            binding?.infoText6?.visibility = View.VISIBLE
            if (isEmpty) {
                binding?.infoText6?.setText(getString(StringResources.proceed_error))
            } else {
                binding?.infoText6?.setText(getString(StringResources.invalid_city))
            }
            binding?.dobInput?.requestFocus()
        } else {
            binding?.dobInput?.background =
                requireActivity().getDrawable(DrawableIds.inputBackground)
            binding?.imageThree?.visibility = View.GONE
            binding?.infoText6?.visibility = View.GONE
        }
        binding?.dobInput?.setPadding(padding12dp, 0, padding45dp, 0)
    }

    private fun setAddressError(show: Boolean, isEmpty: Boolean) {
        val padding12dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, it).toInt() }
        val padding45dp = getResources().getDisplayMetrics()
            .let { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, it).toInt() }
        if (show) {
            // Unlike the city and zip setters, this one does not move focus.
            binding?.nameInput!!.background =
                requireActivity().getDrawable(DrawableIds.inputErrorBackground)
            binding?.imageTwo?.visibility = View.VISIBLE
            binding?.infoText4?.visibility = View.VISIBLE
            if (isEmpty) {
                binding?.infoText4?.setText(getString(StringResources.proceed_error))
            } else {
                binding?.infoText4?.setText(getString(StringResources.invalid_street))
            }
        } else {
            binding?.nameInput?.background =
                requireActivity().getDrawable(DrawableIds.inputBackground)
            binding?.imageTwo?.visibility = View.GONE
            binding?.infoText4?.visibility = View.GONE
        }
        binding?.nameInput?.setPadding(padding12dp, 0, padding45dp, 0)
    }

    /**
     * Only the spinner's background and the infoText8 message change here; no padding is
     * reapplied. Focus goes to the message text rather than to the spinner.
     */
    private fun setStateError(show: Boolean) {
        if (show) {
            binding?.infoText8?.visibility = View.VISIBLE
            binding?.infoText8?.setText(getString(StringResources.proceed_error))
            binding?.spinner?.background =
                requireActivity().getDrawable(DrawableIds.inputErrorBackground)
            binding?.infoText8?.requestFocus()
        } else {
            binding?.infoText8?.visibility = View.GONE
            binding?.spinner?.background =
                requireActivity().getDrawable(DrawableIds.inputBackground)
        }
    }

    /**
     * show and dismiss use the same "ProgressDialog" tag on the activity's fragment manager, which
     * is how hideProgressDialog finds the dialog.
     */
    private fun showProgressDialog() {
        ProgressDialog2.show(
            requireActivity().getSupportFragmentManager(),
            getString(StringResources.loading),
            "ProgressDialog",
            false
        )
    }

    private fun hideProgressDialog() {
        ProgressDialog2.dismiss(
            requireActivity().getSupportFragmentManager(),
            "ProgressDialog"
        )
    }

    private fun submitForm() {
        // When offline, all local checks are skipped and a NO_INTERNET error is posted into the
        // address result, where the observer handles it.
        val isConnected = AliveECGApp.isNetworkValidated()
        if (isConnected) {
            if (isFormComplete()) {
                val name: String = binding?.nameInput?.text.toString()
                val surname: String = binding?.surnameInput?.text.toString()
                val dob: String = binding?.dobInput?.text.toString()
                // The state is passed as the spinner entry's display text.
                val state: String = binding?.spinner?.selectedItem.toString()
                val id: String = binding?.idInput?.text.toString()
                // Three characters is the shortest zip accepted locally. "12" shows the
                // invalid-zip text, while "123" goes on to validateShippingInformation.
                if (id.length > 2) {
                    viewModel.validateShippingInformation(
                        name, surname, dob, state, id)
                } else {
                    setZipError(true, false)
                }
            } else {
                // Each check is separate, so every empty field is marked in one pass. Later
                // setters take focus, so a missing state wins focus over a missing zip, which wins
                // over the city.
                if (TextUtils.isEmpty(binding?.nameInput!!.getText())) {
                    setAddressError(true, true)
                }
                if (TextUtils.isEmpty(binding?.dobInput!!.getText())) {
                    setCityError(true, true)
                }
                if (TextUtils.isEmpty(binding?.idInput!!.getText())) {
                    setZipError(true, true)
                }
                if (binding?.spinner?.selectedItem.toString() == getString(StringResources.select_hint)
                ) {
                    setStateError(true)
                }
            }
        } else {
            viewModel.getAddressResult().postValue(Resource.error("NO_INTERNET", null))

        }
    }

    /**
     * Any edit to idInput, including one made in code, clears its error at once. The value is only
     * checked again on the next submit.
     */
    private fun addZipWatcher() {
        binding?.idInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setZipError(false, false)
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        })
    }

    /**
     * An edit to nameInput clears the address error and restores the normal background and
     * padding.
     */
    private fun addAddressWatcher() {
        binding?.nameInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setAddressError(false, false)
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        })
    }

    /**
     * An edit to dobInput clears the city error, so a result marked invalid disappears as soon as
     * the user types.
     */
    private fun addCityWatcher() {
        binding?.dobInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setCityError(false, false)
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        })
    }

    /**
     * Any selection clears the state error, even the hint entry. submitForm checks the selection
     * again on the next submit.
     */
    private fun addStateListener() {
        binding?.spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                setStateError(false)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Do nothing
            }
        }
    }

}
