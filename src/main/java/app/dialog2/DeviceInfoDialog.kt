/*
 * Shows up to five device details in a dialog with no title. The constructor stores them in the
 * arguments bundle, onCreateView inflates the layout, populateFields copies each present value
 * into its text view, and the action button closes the dialog.
 */
package app.dialog2

import resources.TextStyles
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.binding2.SummaryBinding2
import app.util2.ClickListener

/**
 * Each non-null field is written to its TextView and made visible. A null field leaves that view
 * as the layout has it. The fields are kept in the arguments, so the dialog that the system
 * re-creates (rotation, process restore) shows them again.
 */
class DeviceInfoDialog(title: String? = null, model: String? = null, bluetoothId: String? = null, serialNo: String? = null, battery:String?=null) :
    DialogFragment() {

    init {
        // These keys must match the getString calls in populateFields. A missing or null entry
        // reads back as null and leaves its view untouched.
        arguments = bundleOf("title" to title, "model" to model, "bluetoothId" to bluetoothId, "serialNo" to serialNo, "battery" to battery)
    }

    lateinit var binding: SummaryBinding2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, TextStyles.deviceInfoDialogStyle)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog adds the returned root itself.
        binding = SummaryBinding2.inflate(inflater, container, false)
        // Runs after binding is assigned, because populateFields reads the lateinit binding.
        populateFields()
        return binding.root
    }
    private fun populateFields() {
        // Values go to views by name, not by order: title fills fifthText, model thirdText,
        // bluetoothId secondText, serialNo fourthText and battery firstText.
        requireArguments().getString("title")?.let {
            binding.fifthText.text = it
            binding.fifthText.visibility = View.VISIBLE
        }

        requireArguments().getString("model")?.let {
            binding.thirdText.text = it
            binding.thirdText.visibility = View.VISIBLE
        }

        requireArguments().getString("bluetoothId")?.let {
            binding.secondText.text = it
            binding.secondText.visibility = View.VISIBLE
        }

        requireArguments().getString("serialNo")?.let {
            binding.fourthText.text = it
            binding.fourthText.visibility = View.VISIBLE
        }
        requireArguments().getString("battery")?.let {
            binding.firstText.text = it
            binding.firstText.visibility = View.VISIBLE
        }

        binding.actionButton.setOnClickListener(object : ClickListener() {
          override  fun doClick(view: View) {
                dismiss()
            }
        })
    }

}
