/*
 * Inflates the booking layout with view binding and fills its message with a formatted string
 * resource whose argument comes from AppUtils. The root layout is exposed to callers through a
 * property.
 */
package com.evdabex.ecg.record

import com.evdabex.telekardia.utils.AppUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import bindings.FragmentBookingBinding
import com.evdabex.aliveecg.StringResources

class BookingFragment : Fragment() {

    private lateinit var binding: FragmentBookingBinding
    /**
     * Reads through binding, so using it before onCreateView has run throws, because binding is
     * lateinit.
     */
    val bookingLayout: ConstraintLayout
        get() = binding.bookingLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentBookingBinding.inflate(inflater, container, false)
        binding.bookingMessage.text = getString(StringResources.booking_message, AppUtils.getBookingFormatArg())

        return binding.root
    }
}
