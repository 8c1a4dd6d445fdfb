/*
 * Shows a configurable modal dialog with an optional icon, a title, a body and up to three
 * buttons, and reports which button was pressed to a caller-supplied listener. Settings arrive
 * either through the constructor or as a parcelable args object in the fragment's arguments.
 * onCreateView lets the args object override the constructor values, then fills the inflated
 * binding from the merged fields. Each button's click forwards to the matching listener method and
 * then dismisses the dialog. onCreate picks the frameless style before the view is built, and
 * onResume can mark the window secure.
 */
package com.evdabex.commonresources.ui

import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.evdabex.aliveecg.R
import app.binding.ConversationItemBinding

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * the fragment framework uses when it recreates the fragment; after that, only values stored in
 * the arguments bundle are read back.
 */
@Suppress("KDocUnresolvedReference", "MemberVisibilityCanBePrivate", "unused")
class CustomDialog(
    private var modalType: ModalType = ModalType.STANDARD,
    private var iconType: IconType = IconType.NONE,
    private var titleText: String = "",
    private var bodyText: String = "",
    private var bodyGravity: Int = Gravity.CENTER,
    @DrawableRes
    private var positiveBackgroundRes: Int = R.drawable.modal_button_positive,
    @ColorRes
    private var positiveTextColor: Int = R.color.text_color_dotnet_default,
    @DrawableRes
    private var negativeBackgroundRes: Int = R.drawable.modal_button_negative,
    @ColorRes
    private var negativeTextColor: Int = R.color.text_color_dotnet_default,
    private var positiveText: String = "",
    private var negativeText: String = "",
    private var neutralText: String = "",
    private var dialogFinishedListener: DialogListener? = null
) : DialogFragment() {

    /**
     * Callback for button presses; subclasses must handle the positive button, while negative and
     * neutral presses do nothing unless overridden.
     */
    abstract class DialogListener {
        abstract fun onPositiveClick(view: View)

        @Suppress("UNUSED_PARAMETER")
        open fun onNegativeClick(view: View) {
            // Default behavior is no-op, allow child to implement
        }

        @Suppress("UNUSED_PARAMETER")
        open fun onNeutralClick(view: View) {
            // Default behavior is no-op, allow child to implement
        }
    }

    /** One click callback, for a dialog whose button has a single outcome. */
    interface DialogClickListener {
        fun onClick(view: View)
    }

    /**
     * Set in onCreateView and read by updateIcon, so updateIcon must only run after inflation.
     */
    private lateinit var binding: ConversationItemBinding

    @Suppress("CognitiveComplexMethod")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ConversationItemBinding
            .inflate(LayoutInflater.from(requireContext()))

        @Suppress("DEPRECATION")
        val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("CustomDialogArgs", CustomDialogArgs::class.java)
        } else {
            arguments?.getParcelable<CustomDialogArgs>("CustomDialogArgs")
        }
        // When args exist, every field, including the listener, is replaced, so constructor values
        // count only when no args were stored.
        args?.let {
            modalType = it.modalType
            iconType = it.iconType
            titleText = it.titleText
            bodyText = it.bodyText
            bodyGravity = it.bodyGravity
            positiveBackgroundRes = it.positiveBackgroundRes
            positiveTextColor = it.positiveTextColor
            negativeBackgroundRes = it.negativeBackgroundRes
            negativeTextColor = it.negativeTextColor
            positiveText = it.positiveText
            negativeText = it.negativeText
            neutralText = it.neutralText
            dialogFinishedListener = it.dialogFinishedListener
        }

        // If the dialog has no text content then we will assume an error
        if (bodyText.isEmpty() && titleText.isEmpty()) {
            modalType = ModalType.STANDARD
            iconType = IconType.NONE
            binding.subtitleText.text = "ERROR: bodyText and titleText cannot both be empty"
            binding.subtitleText.isVisible = true
        } else if (positiveText.isEmpty()) {
            modalType = ModalType.STANDARD
            iconType = IconType.NONE
            binding.subtitleText.text = "ERROR: positiveText must always be present"
            binding.titleText.text = ""
            binding.tertiaryButton.text = "positiveText ERROR"
            binding.subtitleText.isVisible = true
        }

        updateIcon()

        // The binding's subtitleText view carries titleText and its titleText view carries
        // bodyText below; each view is hidden when its string is empty.
        binding.subtitleText.text = titleText
        binding.subtitleText.isVisible = titleText.isNotEmpty()
        // Shown only when both title and body have text; for example, title "A" with an empty body
        // leaves it hidden.
        binding.optionsLayoutC.isVisible = titleText.isNotEmpty() && bodyText.isNotEmpty()

        binding.titleText.text = bodyText
        binding.titleText.gravity = bodyGravity
        binding.titleText.isVisible = bodyText.isNotEmpty()

        // optionsLayoutA is always hidden by this method.
        binding.optionsLayoutA.isVisible = false
        // tertiaryButton acts as the positive button, primaryButton as the negative and
        // secondaryButton as the neutral; a button with empty text is hidden and so cannot be
        // clicked.
        binding.tertiaryButton.text = positiveText
        binding.tertiaryButton.isVisible = positiveText.isNotEmpty()
        binding.tertiaryButton.setBackgroundResource(positiveBackgroundRes)
        binding.tertiaryButton.setTextColor(
            ContextCompat.getColor(requireContext(), positiveTextColor)
        )
        binding.tertiaryButton.setOnClickListener(positiveClickListener)
        binding.primaryButton.text = negativeText
        binding.primaryButton.isVisible = negativeText.isNotEmpty()
        binding.primaryButton.setBackgroundResource(negativeBackgroundRes)
        binding.primaryButton.setTextColor(
            ContextCompat.getColor(requireContext(), negativeTextColor)
        )
        binding.primaryButton.setOnClickListener(negativeClickListener)
        binding.secondaryButton.text = neutralText
        binding.secondaryButton.isVisible = neutralText.isNotEmpty()
        // The neutral button always uses the positive drawable and the default text colour,
        // whatever colours were configured.
        binding.secondaryButton.setBackgroundResource(R.drawable.modal_button_positive)
        binding.secondaryButton.setTextColor(
            resources.getColor(R.color.text_color_dotnet_default, null)
        )
        binding.secondaryButton.setOnClickListener(neutralClickListener)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    /**
     * Each click notifies the listener, if any, and then dismisses; with a null listener the click
     * only closes the dialog. Property initializers run at construction, so these exist before
     * onCreateView attaches them.
     */
    private var positiveClickListener: (View) -> Unit = { v ->
        dialogFinishedListener?.onPositiveClick(v)
        dismiss()
    }

    private var negativeClickListener: (View) -> Unit = { v ->
        dialogFinishedListener?.onNegativeClick(v)
        dismiss()
    }

    private var neutralClickListener: (View) -> Unit = { v ->
        dialogFinishedListener?.onNeutralClick(v)
        dismiss()
    }

    private fun updateIcon() {
        // Visibility is reset to visible first, so every branch except NONE and PROGRESS ends with
        // the icon shown.
        binding.iconImage.isVisible = true
        when (iconType) {
            IconType.NONE -> binding.iconImage.isVisible = false
            IconType.TRIANGLE_BANG -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_triangle_bang)
            IconType.TRIANGLE_BANG_BLACK -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_triangle_bang_black)
            IconType.TRIANGLE_BANG_GREY -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_triangle_bang_grey)
            IconType.TRIANGLE_BANG_YELLOW -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_triangle_bang_yellow)
            IconType.CHECKMARK -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_checkmark)
            IconType.NETWORK_ERROR -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_network_error)
            // INVISIBLE keeps the icon's space in the layout while the progress bar shows, unlike
            // NONE, where isVisible = false sets GONE and removes it.
            IconType.PROGRESS -> {
                binding.progressBar.isVisible = true
                binding.iconImage.isInvisible = true
            }
            IconType.INFO -> binding.iconImage.setBackgroundResource(R.drawable.modal_icon_info)
        }
    }

    private var secure = false
    override fun onResume() {
        super.onResume()
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is applied
        // on every resume, when the dialog window exists, which the !! calls rely on.
        if (secure) {
            dialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Carries the dialog settings through the arguments bundle.
     */
    @Suppress("DataClassPrivateConstructor")
    data class CustomDialogArgs constructor(
        val modalType: ModalType = ModalType.STANDARD,
        val iconType: IconType = IconType.NONE,
        val titleText: String = "",
        var bodyText: String = "",
        val bodyGravity: Int = Gravity.CENTER,
        @DrawableRes
        val positiveBackgroundRes: Int = R.drawable.modal_button_positive,
        @ColorRes
        val positiveTextColor: Int = R.color.text_color_dotnet_default,
        @DrawableRes
        val negativeBackgroundRes: Int = R.drawable.modal_button_negative,
        @ColorRes
        val negativeTextColor: Int = R.color.text_color_dotnet_default,
        val positiveText: String = "",
        val negativeText: String = "",
        val neutralText: String = ""
        ) : Parcelable {

        // Listener used to send the user response and/or actions back to the caller
        var dialogFinishedListener: DialogListener? = null

        /**
         * Returns 0 because no file descriptors are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in a fixed order that createFromParcel reads back in the same order,
         * so adding or moving a field means changing both. The listener is not written, so an
         * object rebuilt from a parcel has a null listener. Enums are stored by name.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.apply {
                writeString(modalType.name)
                writeString(iconType.name)
                writeString(titleText)
                writeString(bodyText)
                writeInt(bodyGravity)
                writeInt(positiveBackgroundRes)
                writeInt(positiveTextColor)
                writeInt(negativeBackgroundRes)
                writeInt(negativeTextColor)
                writeString(positiveText)
                writeString(negativeText)
                writeString(neutralText)
            }
        }

        class ArgsCreator : Parcelable.Creator<CustomDialogArgs> {
            /**
             * valueOf throws IllegalArgumentException if a stored name no longer matches a
             * constant, and each String cast throws if readString returns null. writeToParcel
             * never writes null for these fields, since they are non-null Strings.
             */
            override fun createFromParcel(parcel: Parcel): CustomDialogArgs {
                return CustomDialogArgs(
                    ModalType.valueOf(parcel.readString() as String),
                    IconType.valueOf(parcel.readString() as String),
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString() as String,
                    parcel.readString() as String,
                    parcel.readString() as String
                )
            }

            /**
             * Returns an array of the requested size with every slot null.
             */
            override fun newArray(size: Int): Array<CustomDialogArgs?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CustomDialogArgs> = ArgsCreator()
        }
    }

    /**
     * Stored in parcels by name, so reordering constants is harmless, but renaming one breaks
     * reading args parceled under the old name.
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
        INFO
    }

    /**
     * Only STANDARD exists; onCreateView forces it in both error cases.
     */
    enum class ModalType {
        STANDARD
    }
}
