package app.dialog2

import resources.TextStyles
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.ui.binding2.SummaryBinding2
import app.util2.ClickListener

/**
 * Each non-null field is written to its TextView and made visible. A null field leaves that view
 * as the layout has it.
 */
class DeviceInfoDialog(private val title: String? = null, private val model: String? = null, private val bluetoothId: String? = null, private val serialNo: String? = null, private val battery:String?=null) :
    DialogFragment() {

    lateinit var binding: SummaryBinding2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, TextStyles.deviceInfoDialogStyle)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SummaryBinding2.inflate(inflater, container, false)
        populateFields()
        return binding.root
    }
    /**
     * The fields map as follows: battery to firstText, bluetoothId to secondText, model to
     * thirdText, serialNo to fourthText and title to fifthText.
     */
    private fun populateFields() {
        title?.let {
            binding.fifthText.text = it
            binding.fifthText.visibility = View.VISIBLE
        }

        model?.let {
            binding.thirdText.text = it
            binding.thirdText.visibility = View.VISIBLE
        }

        bluetoothId?.let {
            binding.secondText.text = it
            binding.secondText.visibility = View.VISIBLE
        }

        serialNo?.let {
            binding.fourthText.text = it
            binding.fourthText.visibility = View.VISIBLE
        }
        battery?.let {
            binding.firstText.text = it
            binding.firstText.visibility = View.VISIBLE
        }

        // The single action button only closes the dialog.
        binding.actionButton.setOnClickListener(object : ClickListener() {
          override  fun doClick(view: View) {
                dismiss()
            }
        })
    }

}
