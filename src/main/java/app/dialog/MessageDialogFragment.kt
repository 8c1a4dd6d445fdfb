/*
 * Shows a frameless message dialog with an optional icon, title, body and up to three buttons,
 * each hidden when its text is empty. The constructor writes the display values into the fragment
 * arguments, and onCreate reads them back into the fields. onCreateView then checks that title or
 * body and the positive text exist before binding everything to the inflated layout. Every button
 * click goes to the optional ButtonListener and then dismisses the dialog.
 */
package app.dialog

import databinding.DialogBinding
import res.ActivityDevice
import res.DialogTheme
import res.ScaleDevice
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * The texts and looks are kept in the arguments, so the dialog that the system re-creates
 * (rotation, process restore) shows them again; it has no listener then, so a button only closes it.
 */
open class MessageDialogFragment(
    private val activity: Activity? = null,
    private var modalType: ModalType = ModalType.STANDARD,
    private var iconType: IconType = IconType.NONE,
    private var titleText: String = "",
    private var bodyText: String = "",
    private var gravity: Int = Gravity.CENTER,
    private var positiveBackground: Int = ActivityDevice.J,
    private var positiveTextColor: Int = 0xFF000000.toInt(),
    private var negativeBackground: Int = ActivityDevice.L,
    private var negativeTextColor: Int = 0xFF142A39.toInt(),
    private var positiveText: String = "",
    private var negativeText: String = "",
    private var neutralText: String = "",
    private val listener: ButtonListener? = null) : DialogFragment() {

    /**
     * The only value; onCreateView sets it in its error branches, and it is not stored in the
     * arguments.
     */
    enum class ModalType {
        STANDARD
    }

    /**
     * updateIcon maps each value to a drawable on iconView, except NONE, which hides it, and
     * PROGRESS, which shows progressView instead.
     */
    enum class IconType {
        NONE,
        TRIANGLE_BANG,
        TRIANGLE_BANG_BLACK,
        TRIANGLE_BANG_GREY,
        TRIANGLE_BANG_YELLOW,
        CHECKMARK,
        NETWORK_ERROR,
        PROGRESS,
        ERROR,
    }

    /**
     * Each callback runs before the dialog dismisses itself; the view is the button that was
     * clicked.
     */
    interface ButtonListener {
        fun onPositiveClick(view: View?)
        fun onNeutralClick(view: View?)
        fun onNegativeClick(view: View?)
    }

    /**
     * Passed to setOnClickListener by SAM conversion; each calls its handler, which informs the
     * listener and dismisses.
     */
    private var positiveClickListener = { view: View -> handlePositiveClick(view) }
    private var negativeClickListener = { view: View -> handleNegativeClick(view) }
    private var neutralClickListener  = { view: View -> handleNeutralClick(view) }
    private var secureWindow = false

    private lateinit var binding: DialogBinding

    /**
     * Runs at construction, before the fragment is attached; IconType goes in as a Serializable
     * enum, so onCreate reads it with getSerializable.
     */
    init {
        arguments = bundleOf("iconType" to iconType, "titleText" to titleText, "bodyText" to bodyText, "gravity" to gravity,
            "positiveBackground" to positiveBackground, "positiveTextColor" to positiveTextColor, "negativeBackground" to negativeBackground,
            "negativeTextColor" to negativeTextColor, "positiveText" to positiveText, "negativeText" to negativeText, "neutralText" to neutralText)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites the fields from the arguments; a fragment re-created through the no-argument
        // constructor starts with default fields, and the restored arguments supply the real
        // values here.
        requireArguments().let {
            iconType = it.getSerializable("iconType") as IconType
            titleText = it.getString("titleText", "")
            bodyText = it.getString("bodyText", "")
            gravity = it.getInt("gravity")
            positiveBackground = it.getInt("positiveBackground")
            positiveTextColor = it.getInt("positiveTextColor")
            negativeBackground = it.getInt("negativeBackground")
            negativeTextColor = it.getInt("negativeTextColor")
            positiveText = it.getString("positiveText", "")
            negativeText = it.getString("negativeText", "")
            neutralText = it.getString("neutralText", "")
        }
        // Set here because the style must be in place before the dialog itself is created.
        setStyle(STYLE_NO_FRAME, DialogTheme.b)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        binding = DialogBinding.inflate(LayoutInflater.from(context))

        /*
         * validate arguments before assignment
         */
        if(bodyText.isEmpty() && titleText.isEmpty()) {
            // Reached when both texts are empty: the title carries an error message instead, and
            // positiveText is not checked in this branch.
            modalType = ModalType.STANDARD
            iconType = IconType.NONE
            titleText ="ERROR: bodyText and titleText cannot both be empty"
            binding.apply {
                titleView.text = titleText
                titleView.visibility = View.VISIBLE
            }
        } else if(positiveText.isEmpty()) {
            // Reached only when title or body has text but positiveText is empty, e.g. title "Hi",
            // body "Text", no positive text: the title becomes the error message, the body is
            // cleared and the button reads "positiveText ERROR". The lines below therefore hide
            // the body and divider and show the button.
            modalType = ModalType.STANDARD
            iconType = IconType.NONE
            titleText = "ERROR: positiveText must always be present"
            bodyText = ""
            positiveText = "positiveText ERROR"
            binding.apply {
                titleView.text = titleText
                titleView.visibility = View.VISIBLE
                bodyView.text = bodyText
                positiveButton.text = positiveText
            }
        }

        /*
         * this is the assignment of dialog parameters
         */
        updateIcon()

        binding.titleView.text = titleText
        binding.titleView.visibility = if (titleText.isEmpty()) View.GONE else View.VISIBLE
        // The divider separates title and body, so it shows only when both are non-empty.
        binding.dividerView.visibility = if (titleText.isEmpty() || bodyText.isEmpty())
            View.GONE else View.VISIBLE

        binding.bodyView.text = bodyText
        binding.bodyView.gravity = gravity
        binding.bodyView.visibility = if (bodyText.isEmpty()) View.GONE else View.VISIBLE
        // extraView is never filled in this class and always stays hidden.
        binding.extraView.visibility = View.GONE


        binding.positiveButton.text = positiveText
        // After validation positiveText can be empty only in the both-texts-empty branch, where
        // the button is hidden.
        binding.positiveButton.visibility = if (positiveText.isEmpty()) View.GONE else View.VISIBLE
        binding.positiveButton.setBackgroundResource(positiveBackground)
        binding.positiveButton.setTextColor(positiveTextColor)
        binding.positiveButton.setOnClickListener(positiveClickListener)

        binding.negativeButton.text = negativeText
        binding.negativeButton.visibility = if (negativeText.isEmpty()) View.GONE else View.VISIBLE
        binding.negativeButton.setBackgroundResource(negativeBackground)
        binding.negativeButton.setTextColor(negativeTextColor)
        binding.negativeButton.setOnClickListener(negativeClickListener)

        binding.neutralButton.text = neutralText
        binding.neutralButton.visibility = if (neutralText.isEmpty()) View.GONE else View.VISIBLE
        // The neutral button ignores the constructor colours and always uses fixed background and
        // text colour resources.
        binding.neutralButton.setBackgroundResource(ActivityDevice.J)
        binding.neutralButton.setTextColor(resources.getColor(ScaleDevice.q, null))
        binding.neutralButton.setOnClickListener(neutralClickListener)


        return binding.root
    }


    private fun updateIcon() {
        // Made visible first so each drawable branch shows; NONE then hides it again.
        binding.iconView.visibility = View.VISIBLE
        when (iconType) {
            IconType.NONE -> binding.iconView.visibility = View.GONE
            IconType.TRIANGLE_BANG -> binding.iconView.setBackgroundResource(ActivityDevice.x)
            IconType.TRIANGLE_BANG_BLACK -> binding.iconView.setBackgroundResource(ActivityDevice.y)
            IconType.TRIANGLE_BANG_GREY -> binding.iconView.setBackgroundResource(ActivityDevice.z)
            IconType.TRIANGLE_BANG_YELLOW -> binding.iconView.setBackgroundResource(ActivityDevice.A)
            IconType.CHECKMARK -> binding.iconView.setBackgroundResource(ActivityDevice.B)
            IconType.NETWORK_ERROR -> binding.iconView.setBackgroundResource(ActivityDevice.C)
            IconType.PROGRESS -> {
                binding.progressView.visibility = View.VISIBLE
                // INVISIBLE keeps iconView's space in the layout while progressView is shown.
                binding.iconView.visibility = View.INVISIBLE
            }
            IconType.ERROR -> binding.iconView.setBackgroundResource(ActivityDevice.k)
        }
    }

    /**
     * The listener is null for a re-created dialog, so the click then only dismisses it; the same
     * holds for the other two handlers.
     */
    private fun handlePositiveClick(view: View) {
        if(listener != null) {
            listener.onPositiveClick(view)
        }
        dismiss()
    }

    private fun handleNeutralClick(view: View) {
        if(listener != null) {
            listener.onNeutralClick(view)
        }
        dismiss()
    }

    private fun handleNegativeClick(view: View) {
        if(listener != null) {
            listener.onNegativeClick(view)
        }
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume while secureWindow is set; it assumes the dialog and its window
        // exist, throwing a NullPointerException otherwise.
        if(secureWindow) {
            dialog!!.window!!.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
