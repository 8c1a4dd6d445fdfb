package app.alrirex

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ui.balloon.ArrowPosition
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.deeplink.DeeplinkRouter
import com.evdabex.aliveecg.deeplink.KardiaDeeplink

/**
 * The app tours: the steps of each tour, where a tour was started from, the tooltip that shows a
 * step, and the calls that start a tour (through its deeplink, which MainActivity routes to the
 * screen of the first step).
 */
object BasicTourNavigation {

    enum class LaunchLocation {
        DIARY_FRAGMENT,
        PROFILE,
        SETTINGS
    }

    /** A tour step, with its default tooltip title and message. */
    sealed interface Positive {
        val title: Int
        val message: Int?

        enum class BasicTourStep(override val title: Int, override val message: Int?) : Positive {
            RECORD_EKG(R.string.tour_step_record_ekg_title, R.string.tour_step_record_ekg_message),
            CLINICIAN_REVIEW(R.string.tour_step_clinician_review_title, R.string.tour_step_clinician_review_message),
            HISTORY(R.string.tour_step_history_title, R.string.tour_step_history_message),
            HEALTH_HISTORY(R.string.tour_step_health_history_title, R.string.tour_step_health_history_message),
            CARE(R.string.tour_step_care_title, R.string.tour_step_care_message),
            WELNONIA(R.string.tour_step_welnonia_title, R.string.tour_step_welnonia_message),
            PROFILE(R.string.tour_step_profile_title, R.string.tour_step_profile_message),
            GENERATE_REPORT(R.string.tour_step_generate_report_title, R.string.tour_step_generate_report_message),
            DONE(R.string.tour_step_done_title, R.string.tour_step_done_message)
        }

        enum class KCTourStep(override val title: Int, override val message: Int?) : Positive {
            HISTORY(R.string.tour_step_history_title, R.string.tour_step_history_message),
            INSTANT_ANALYSIS(R.string.tour_step_instant_analysis_title, R.string.tour_step_instant_analysis_message),
            CLINICIAN_REVIEW(R.string.tour_step_clinician_review_title, R.string.tour_step_clinician_review_message),
            CLINICIAN_REVIEW_CREDITS(R.string.tour_step_clinician_review_credits_title, R.string.tour_step_clinician_review_credits_message),
            HISTORY_GENERATE_REPORT(R.string.tour_step_history_generate_report_title, R.string.tour_step_history_generate_report_message),
            EKG_HISTORY_SAVED(R.string.tour_step_ekg_history_saved_title, R.string.tour_step_ekg_history_saved_message),
            CARE(R.string.tour_step_care_title, R.string.tour_step_care_message),
            CARE_PLAN(R.string.tour_step_care_plan_title, R.string.tour_step_care_plan_message),
            PROFILE(R.string.tour_step_profile_title, R.string.tour_step_profile_message),
            PROFILE_INNER_CIRCLE(R.string.tour_step_profile_inner_circle_title, R.string.tour_step_profile_inner_circle_message),
            INSIGHTS(R.string.tour_step_insights_title, R.string.tour_step_insights_message),
            DONE(R.string.tour_step_done_title, R.string.tour_step_done_message)
        }

        /** The partner (Niterra) plan's tour. */
        enum class NiterraTourStep(override val title: Int, override val message: Int?) : Positive {
            RECORD_EKG(R.string.tour_step_record_ekg_title, R.string.tour_step_record_ekg_message),
            CLINICIAN_REVIEW(R.string.tour_step_clinician_review_title, R.string.tour_step_clinician_review_message),
            CLINICIAN_REVIEW_CREDITS(R.string.tour_step_clinician_review_credits_title, R.string.tour_step_clinician_review_credits_message),
            HISTORY(R.string.tour_step_history_title, R.string.tour_step_history_message),
            HISTORY_GENERATE_REPORT(R.string.tour_step_history_generate_report_title, R.string.tour_step_history_generate_report_message),
            CARE(R.string.tour_step_care_title, R.string.tour_step_care_message),
            WELNONIA(R.string.tour_step_welnonia_title, R.string.tour_step_welnonia_message),
            DONE(R.string.tour_step_done_title, R.string.tour_step_done_message)
        }

        /** The services screen's tour: the services tab, then its cardiology and coaching pages. */
        enum class ServicesTourStep(override val title: Int, override val message: Int?) : Positive {
            SERVICES(R.string.tour_step_services_title, R.string.tour_step_services_message),
            SERVICES_CARDIOLOGY(R.string.tour_step_services_cardiology_title, R.string.tour_step_services_cardiology_message),
            SERVICES_COACHING(R.string.tour_step_services_coaching_title, R.string.tour_step_services_coaching_message)
        }

        /** The single-lead device's first-recording tutorial. */
        enum class DeviceStep(override val title: Int, override val message: Int?) : Positive {
            PLACE_DEVICE(R.string.tour_step_place_device_title, R.string.tour_step_place_device_message),
            PLACE_FINGER(R.string.tour_step_place_finger_title, R.string.tour_step_place_finger_message),
            RECORD_EKG_TIMER(R.string.tour_step_record_ekg_timer_title, R.string.tour_step_record_ekg_timer_message),
            CONNECT_ANOTHER_DEVICE(R.string.tour_step_connect_another_device_title, R.string.tour_step_connect_another_device_message)
        }

        /** The six-lead device's first-recording tutorial. */
        enum class TwoLeadStep(override val title: Int, override val message: Int?) : Positive {
            CONNECT_ANOTHER_DEVICE(R.string.tour_step_connect_another_device_title, R.string.tour_step_connect_another_device_message),
            RECORD_TWO_TYPES_EKG(R.string.tour_step_record_two_types_ekg_title, R.string.tour_step_record_two_types_ekg_message),
            PLACE_THUMBS_ON_ELECTRODES(R.string.tour_step_place_thumbs_on_electrodes_title, R.string.tour_step_place_thumbs_on_electrodes_message),
            PLACE_BOTTOM_ELECTRODE(R.string.tour_step_place_bottom_electrode_title, R.string.tour_step_place_bottom_electrode_message),
            PLACE_TWO_FINGERS_SINGLE_LEAD(R.string.tour_step_place_two_fingers_single_lead_title, R.string.tour_step_place_two_fingers_single_lead_message)
        }
    }

    @JvmStatic
    fun startBasicTour(context: Context, launchLocation: LaunchLocation) {
        DeeplinkRouter.launchDeeplink(
            context, KardiaDeeplink.BasicTour(Positive.BasicTourStep.RECORD_EKG, launchLocation)
        )
    }

    @JvmStatic
    fun startKcTour(context: Context, launchLocation: LaunchLocation) {
        DeeplinkRouter.launchDeeplink(
            context, KardiaDeeplink.KCTour(Positive.KCTourStep.HISTORY, launchLocation)
        )
    }

    @JvmStatic
    fun startNiterraTour(context: Context, launchLocation: LaunchLocation) {
        DeeplinkRouter.launchDeeplink(
            context, KardiaDeeplink.NiterraTour(Positive.NiterraTourStep.RECORD_EKG, launchLocation)
        )
    }

    /**
     * The tooltip of one tour step: its title and message (the step's own unless replaced), an
     * optional warning, picture or extra content, and Next/Back buttons for the listeners given;
     * a button dismisses the tooltip before its listener runs. show(anchor, placement) puts it
     * above the anchor for 1, below it for 2 and over its centre for 0. It is dismissed when the
     * lifecycle owner is destroyed.
     */
    class TooltipBuilder(private val context: Context, private val step: Positive) {

        enum class TourKind {
            DeviceSetup,
            TwoLead
        }

        private var lifecycleOwner: LifecycleOwner? = null
        private var arrowPosition: ArrowPosition? = null
        private var arrowVisible = true
        private var positiveListener: View.OnClickListener? = null
        private var negativeListener: View.OnClickListener? = null
        private var closeListener: (() -> Unit)? = null
        private var titleText: String? = context.getString(step.title)
        private var messageText: String? = step.message?.let { context.getString(it) }
        private var warningText: String? = null
        private var image = 0
        private var content: ((Context) -> View)? = null

        fun lifecycleOwner(owner: LifecycleOwner?) = apply { lifecycleOwner = owner }

        fun withLifecycleOwner(owner: LifecycleOwner?) = lifecycleOwner(owner)

        fun arrow(position: ArrowPosition) = apply { arrowPosition = position }

        fun arrowPosition(position: ArrowPosition) = arrow(position)

        fun setArrowPosition(position: ArrowPosition) = arrow(position)

        fun showArrow(visible: Boolean) = apply { arrowVisible = visible }

        fun primaryListener(listener: View.OnClickListener?) = apply { positiveListener = listener }

        fun setPositiveListener(listener: View.OnClickListener?) = primaryListener(listener)

        fun secondaryListener(listener: View.OnClickListener?) = apply { negativeListener = listener }

        fun setNegativeListener(listener: View.OnClickListener?) = secondaryListener(listener)

        /** A close button that dismisses the tooltip and then runs the given action. */
        fun closeListener(listener: (() -> Unit)?) = apply { closeListener = listener }

        /** A null title keeps the step's own. */
        fun setTitle(text: String?) = apply { if (text != null) titleText = text }

        /** A null message keeps the step's own. */
        fun message(text: String?) = apply { if (text != null) messageText = text }

        fun setMessage(text: String?) = message(text)

        fun setText(text: String?) = message(text)

        fun warning(text: String?) = apply { warningText = text }

        fun image(drawable: Int) = apply { image = drawable }

        fun content(factory: (Context) -> View) = apply { content = factory }

        @Suppress("UNUSED_PARAMETER")
        fun show(anchor: View, placement: Int, kind: TourKind) = show(anchor, placement)

        fun show(anchor: View, placement: Int): PopupWindow {
            val density = context.resources.displayMetrics.density
            val padding = (16 * density).toInt()
            val bubble = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(padding, padding, padding, padding)
                background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = 8 * density
                    setStroke(density.toInt().coerceAtLeast(1), Color.rgb(0x1E, 0x5A, 0x96))
                }
            }
            val popup = PopupWindow(
                bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
            )
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (closeListener != null) {
                bubble.addView(Button(context).apply {
                    text = context.getString(R.string.tour_close)
                    setOnClickListener {
                        popup.dismiss()
                        closeListener?.invoke()
                    }
                }, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.END })
            }
            if (image != 0) {
                bubble.addView(ImageView(context).apply { setImageResource(image) })
            }
            content?.let { bubble.addView(it(context)) }
            titleText?.let { bubble.addView(text(it, 18f, Color.BLACK)) }
            messageText?.let { bubble.addView(text(it, 14f, Color.DKGRAY)) }
            warningText?.let { bubble.addView(text(it, 14f, Color.rgb(0xB2, 0x3C, 0x00))) }

            val buttons = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
            }
            negativeListener?.let { listener ->
                buttons.addView(button(R.string.tour_back, popup, listener))
            }
            positiveListener?.let { listener ->
                buttons.addView(button(R.string.tour_next, popup, listener))
            }
            if (buttons.childCount > 0) bubble.addView(buttons)

            if (arrowVisible && arrowPosition != null) {
                val arrow = TextView(context).apply {
                    text = if (arrowPosition == ArrowPosition.TOP) "\u25B2" else "\u25BC"
                    setTextColor(Color.rgb(0x1E, 0x5A, 0x96))
                    gravity = Gravity.CENTER
                }
                if (arrowPosition == ArrowPosition.TOP) bubble.addView(arrow, 0) else bubble.addView(arrow)
            }

            lifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    popup.dismiss()
                }
            })

            bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val xOffset = (anchor.width - bubble.measuredWidth) / 2
            when (placement) {
                1 -> popup.showAsDropDown(anchor, xOffset, -(anchor.height + bubble.measuredHeight))
                2 -> popup.showAsDropDown(anchor, xOffset, 0)
                else -> popup.showAtLocation(anchor.rootView, Gravity.CENTER, 0, 0)
            }
            return popup
        }

        private fun text(value: String, size: Float, color: Int) = TextView(context).apply {
            text = value
            textSize = size
            setTextColor(color)
        }

        private fun button(label: Int, popup: PopupWindow, listener: View.OnClickListener) =
            Button(context).apply {
                text = context.getString(label)
                setOnClickListener {
                    popup.dismiss()
                    listener.onClick(it)
                }
            }
    }
}
