/*
 * Builds custom bottom snackbars from an inflated EvdaBexSnackbarView, in four styles offered by
 * factory methods on the companion. Each factory finds a host container from the given view with
 * findContainer and stores it in the shared parentView. It then fills the layout through
 * inflateView, restyles backgrounds and text, and wraps the result with createSnackbar before
 * setting a duration. Because createSnackbar reads parentView, a factory must set it first, and
 * the most recent factory call decides the host for any later createSnackbar call.
 */
package app.alarm

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.notification.EvdaBexSnackbarView
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * The content view is passed both as content and as the content view callback, so
 * EvdaBexSnackbarView must also serve as the animation callback that BaseTransientBottomBar
 * drives.
 */
class CustomSnackbar(parent: ViewGroup, content: EvdaBexSnackbarView) : BaseTransientBottomBar<CustomSnackbar>(
    parent, content, content) {
    /**
     * Makes the base snackbar frame transparent so only the inflated layout's own backgrounds
     * show. It also adds 190 pixels of bottom padding, which lifts the content above the
     * container's bottom edge.
     */
    init {
        view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent))
        view.setPadding(0, 0, 0, 190) // Set padding
    }
    /**
     * Only ErrorMessage and PositiveMessage carry an icon, and every variant's button label may be
     * null.
     */
    sealed class SnackbarMessage {
        data class ErrorMessage(val text: String, val buttonText: String?, val icon: Drawable?) : SnackbarMessage()
        data class WarningMessage(val text: String, val buttonText: String?) : SnackbarMessage()
        data class PositiveMessage(val text: String, val buttonText: String?, val icon: Drawable?) : SnackbarMessage()
    }

    companion object {
        /**
         * Shared host read by createSnackbar. Each factory overwrites it, so it holds the
         * container found by the latest factory call.
         */
        lateinit var parentView: ViewGroup
        /**
         * The only factory using LENGTH_INDEFINITE, so the bar stays until dismissed. Its three
         * background lookups replace whatever the layout declares for those views.
         */
        fun makeIndefinite(
            showIcon: Drawable?,
            showText: String?,
            buttonText: String?,
            onclick: View.OnClickListener?,
            view: View
        ) : CustomSnackbar {

                // Use the provided util to find a suitable container for the snackbar
                val container: ViewGroup = view.findContainer() ?: throw IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.")

            // Must be stored before createSnackbar at the end of this method reads it.
            parentView=container

            val customView = inflateView(showIcon, showText, buttonText, onclick, view)
                customView.findViewById<android.view.View>(ResourceIds.snackbarBackground).background=androidx.core.content.ContextCompat.getDrawable(
                    AliveECGApp.getAppContext(), DrawableResources.snackbarBackgroundDrawable)
            customView.findViewById<android.view.View>(ResourceIds.snackbarMessage).background=androidx.core.content.ContextCompat.getDrawable(
                    AliveECGApp.getAppContext(), StringIds.messageBackground)
            customView.findViewById<android.view.View>(ResourceIds.snackbarSecondary).background=androidx.core.content.ContextCompat.getDrawable(
                    AliveECGApp.getAppContext(), DrawableResources.secondaryBackgroundDrawable)
            return createSnackbar(customView).setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
        }

        /**
         * Has no button, because the null label and listener make inflateView hide both action
         * views.
         */
        fun makeTinted(
            showIcon: Drawable?,
            showText: String?,
            view: View
        ) : CustomSnackbar {

            // Use the provided util to find a suitable container for the snackbar
            val container: ViewGroup = view.findContainer() ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view.")

            parentView=container

            val customView = inflateView(showIcon, showText, null, null, view)

            val snackBackground = customView.findViewById<android.view.View>(ResourceIds.snackbarBackground)
            // mutate() gives this drawable its own state, so the tint does not leak to other
            // drawables loaded from the same resource. If the lookup returns null, the background
            // is cleared to null below.
            val backgroundDrawable = androidx.core.content.ContextCompat.getDrawable(AliveECGApp.getAppContext(),
                DrawableResources.snackbarBackgroundDrawable)?.mutate()
            if (backgroundDrawable != null) {
                backgroundDrawable.setTint(AliveECGApp.getAppContext().getColor(
                    StringIds.backgroundTint))
            }
            snackBackground.background = backgroundDrawable

            customView.findViewById<TextView>(ResourceIds.snackbarMessage).setTextColor(AliveECGApp.getAppContext().getColor(
                StringIds.messageTextColor))
            return createSnackbar(customView).setDuration(BaseTransientBottomBar.LENGTH_LONG)
        }

        /**
         * When customColorResId is null, the layout's background stays as inflated. Otherwise it
         * becomes a flat color, dropping any shape the layout drawable had.
         */
        fun makeCustomColor(
            showIcon: Drawable?,
            showText: String?,
            buttonText: String?,
            onclick: View.OnClickListener?,
            view: View,
            customColorResId: Int? = null
        ) : CustomSnackbar {

            // Use the provided util to find a suitable container for the snackbar
            val container: ViewGroup = view.findContainer() ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view.")

            parentView=container

            val customView = inflateView(showIcon, showText, buttonText, onclick, view)
            customColorResId?.let { color ->
                customView.findViewById<android.view.View>(ResourceIds.snackbarBackground)
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(AliveECGApp.getAppContext(), color))
            }

           return createSnackbar(customView).setDuration(BaseTransientBottomBar.LENGTH_LONG)
        }

        /**
         * Uses the same layout as makeIndefinite, but with a highlighted background and a bold
         * message, and it times out with LENGTH_LONG.
         */
        fun makeHighlighted(
            showIcon: Drawable?,
            showText: String?,
            buttonText: String?,
            onclick: View.OnClickListener?,
            view: View
        ) : CustomSnackbar {

            // Use the provided util to find a suitable container for the snackbar
            val container: ViewGroup = view.findContainer() ?: throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view.")

            parentView=container

            val customView = inflateView(showIcon, showText, buttonText, onclick, view)

            customView.findViewById<android.view.View>(ResourceIds.snackbarBackground).background=androidx.core.content.ContextCompat.getDrawable(
                AliveECGApp.getAppContext(), DrawableResources.highlightedBackgroundDrawable)
            customView.findViewById<TextView>(ResourceIds.snackbarMessage).also {
                it.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.messageTextColor))
                // Passing the current typeface keeps its family and only adds the bold style.
                it.setTypeface(it.typeface, Typeface.BOLD)
            }

            customView.findViewById<android.view.View>(ResourceIds.snackbarSecondary).background=androidx.core.content.ContextCompat.getDrawable(
                AliveECGApp.getAppContext(), DrawableResources.secondaryBackgroundDrawable)

            return createSnackbar(customView).setDuration(BaseTransientBottomBar.LENGTH_LONG)
        }

        /**
         * Fills the shared layout, hiding each view whose argument is null with GONE. A call with
         * no icon, text or label therefore yields an empty bar.
         */
        private fun inflateView(
            showIcon: Drawable?,
            showText: String?,
            buttonText: String?,
            onclick: View.OnClickListener?,
            view: View
        ): EvdaBexSnackbarView {
            val layoutInflater = LayoutInflater.from(view.context)
            // Inflating against the root with attachToRoot false resolves layout params without
            // attaching; the snackbar adds the view itself. Both casts throw ClassCastException if
            // the root is not a ViewGroup or the layout root is not an EvdaBexSnackbarView.
            val customView = layoutInflater.inflate(
                LayoutIds2.customSnackbar,
                view.rootView as ViewGroup, false
            ) as EvdaBexSnackbarView

            val icon = customView.imLeft
            val textView = customView.tvMsg
            val button = customView.tvButton
            val actionView = customView.tvAction
            // A non-null icon forces VISIBLE, so the layout's default visibility only matters when
            // the icon is hidden.
            showIcon?.let {
                icon.setImageDrawable(it)
                icon.visibility = View.VISIBLE
            } ?: kotlin.run {
                icon.visibility = View.GONE
            }
            showText?.let {
                textView.text = showText
                textView.visibility = View.VISIBLE
            } ?: kotlin.run {
                textView.visibility = View.GONE
            }
            // The label goes on actionView while the click listener goes on button. Button
            // visibility is not set here, so with a label it keeps its value from the layout.
            buttonText?.let {
                actionView.text = buttonText
                button.setOnClickListener{
                    invokeClick(onclick,it)
                }
            } ?: kotlin.run {
                button.visibility = View.GONE
                actionView.visibility = View.GONE
            }
           return customView
        }

        /**
         * With a null listener, the tap is swallowed and Unit is returned, so a label without a
         * listener gives a button that does nothing.
         */
        private fun invokeClick(onclick: View.OnClickListener?, it: View?) {
            return onclick?.onClick(it)?:Unit
        }

        /**
         * This is public but reads parentView, so calling it before any factory has run throws
         * UninitializedPropertyAccessException.
         */
        fun createSnackbar(customView: EvdaBexSnackbarView): CustomSnackbar = CustomSnackbar(
            parentView, customView)

    }
}
