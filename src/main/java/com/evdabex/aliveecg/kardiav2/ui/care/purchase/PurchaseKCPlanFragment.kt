/*
 * Shows the subscription plans from the activity-scoped view model as a list of
 * SubscriptionItemView rows. onCreateView clears products, attaches an observer to the plan items,
 * sets the amount text and then asks the view model to load subscription types. Each emission
 * rebuilds the rows and asks the view model to refresh.
 */
package com.evdabex.aliveecg.kardiav2.ui.care.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.evdabex.aliveecg.StringResources
import com.evdabex.aliveecg.kardiav2.viewmodel.PurchaseKCPlanViewModel
import app.ui.binding2.OptionsPanelBinding
import app.util2.ClickListener

class PurchaseKCPlanFragment : Fragment() {

    private val viewModel: PurchaseKCPlanViewModel by activityViewModels()

    private lateinit var binding: OptionsPanelBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OptionsPanelBinding.inflate(inflater, container, false)
        // Runs before the observer is attached and before loading starts.
        viewModel.clearProducts()
        // The observer is tied to the view lifecycle; a null emission would throw at the !! in the
        // lambda.
        viewModel.getPlanItemsLiveData().observe(viewLifecycleOwner, Observer { productListLivedata ->
            renderViews(productListLivedata!!)
        })

        viewModel.setAmountText(requireContext().getString(StringResources.amountText))

        // Called after the observer is attached, so the loaded list reaches renderViews.
        viewModel.loadSubscriptionTypes()

        binding.iconView.setOnClickListener(object : ClickListener() {
            override fun doClick(view: View) {
                requireActivity().finish()
            }
        })

        return binding.root
    }

    private fun renderViews(views:List<SubscriptionViewUIO>) {
        // Removing all rows first makes each emission replace the list instead of appending to it;
        // an empty list leaves the group empty.
        binding.optionsGroup.removeAllViews()
        views.forEach { view ->
            val itemView = SubscriptionItemView(requireContext())
            itemView.bind(view)
            binding.optionsGroup.addView(itemView)
        }
        viewModel.triggerRefresh()
    }
}
