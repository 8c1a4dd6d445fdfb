/*
 * Builds a chat card that shows an optional title and a set of reply buttons taken from an
 * ImageCard. Construction inflates the layout into this view and caches the title and two button
 * containers; bind then creates one text view per button, styles it as custom or primary, and adds
 * it to the matching container. A MessageSendListener holds the shared state: its clicked
 * positions keep answered cards from showing buttons again, and its animation flag decides whether
 * the primary container is visible.
 */
package k1

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.attrs.DrawableIds
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.LayoutIds2
import com.evdabex.aliveecg.ResourceIds
import app.attrs.StringIds
import com.evdabex.aliveecg.ThemeStyleIds
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ImageButton
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.ImageCard
import chat.MessageSendListener

class ImageCardView(private var context: Context) : LinearLayoutCompat(context), View.OnClickListener {

    private var primaryButtons: LinearLayoutCompat? = null
    private var customButtons: LinearLayoutCompat? = null
    private var titleView: AppCompatTextView? = null

    init {
        initViews()
    }

    /**
     * init base views
     */
    private fun initViews() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is attached to this view, so the lookups below search the inflated children.
        val chatView = layoutInflater.inflate(LayoutIds2.imageCardLayout, this, true)
        primaryButtons = chatView.findViewById(ResourceIds.primaryButtonsContainer)
       customButtons = chatView.findViewById(ResourceIds.customButtonsContainer)
        primaryButtons?.setOnClickListener(this)
        titleView = chatView.findViewById(ResourceIds.titleText)
        // Empties the primary container so that it holds only the buttons that bind adds.
        primaryButtons?.removeAllViews()
    }
    /**
     * Scales dp by the display density factor: 8 dp at density 2.75 gives 22.0 px, which callers
     * truncate to 22.
     */
    fun dpToPx(context: Context, dp: Int): Float {
        val densityDpi = context.resources.displayMetrics.density
       return dp * densityDpi
    }
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {

    }
    /**
     * bind methode
     */
    fun bind(imageCard: ImageCard, messageSendListener: MessageSendListener, position: Int, messageSize : Int){
        if (!imageCard.title.isNullOrEmpty()) {
            titleView?.text = imageCard.title
            titleView?.visibility = View.VISIBLE
        } else {
            titleView?.visibility = View.GONE
        }
        // This one LayoutParams instance is assigned to every button created in the loop.
        val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        for (i in imageCard.getButtons()) {
            val margin = dpToPx(context, 8).toInt()
            // No start margin; 8 dp on top, end and bottom.
            params.setMargins(0,margin,margin,margin)
            val button = AppCompatTextView(context)
            button.layoutParams = params
            button.text = i?.text
            if (i != null) {
                // A null custom flag takes the primary branch, the same as false.
                if (i.custom == true) {
                    val height = dpToPx(context, 41)
                    val width = dpToPx(context, 238)
                    button.width = width.toInt()
                    button.minHeight = height.toInt()
                    button.gravity = Gravity.CENTER
                    button.setTextAppearance(ThemeStyleIds.themeStyleQ)
                    button.setBackgroundResource(DrawableIds.drawableRes11)
                    button.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.stringIdLowerJ0))
                    button.compoundDrawablePadding=32
                    button.textSize=16f
                    customButtons?.visibility = View.VISIBLE
                    // A button for a card whose position was already clicked is styled but not
                    // added.
                    if (messageSendListener.getClickedPositions().contains(position)) {
                    } else {
                        customButtons?.addView(button)
                    }
                } else {
                    customButtons?.visibility = View.GONE
                    button.gravity = Gravity.CENTER_VERTICAL
                    button.setBackgroundResource(DrawableResources.drawableLowerB4)
                    button.setTextColor(AliveECGApp.getAppContext().getColor(StringIds.stringIdUpperA))
                    button.textSize = 12f
                    // Primary buttons stay hidden until the listener reports that its animation
                    // has finished.
                    if (messageSendListener.isAnimationCompleted()) {
                        primaryButtons?.visibility = View.VISIBLE
                    } else {
                        primaryButtons?.visibility = View.GONE
                    }
                    // Primary buttons appear only on the newest card: with messageSize 5, only
                    // position 4 adds them, and only if it has not been clicked.
                    if (messageSendListener.getClickedPositions().contains(position)) {
                    } else if(position==messageSize-1) {
                        primaryButtons?.addView(button)
                    }
                }
            }
            val paddingInDp = dpToPx(context, 12).toInt()
            button.setPadding(paddingInDp, paddingInDp, paddingInDp, paddingInDp)
            button.setOnClickListener {
                // Without a validated network the tap does nothing: no restyle, no recorded
                // position and no message.
                if (AliveECGApp.isNetworkValidated()) {
                    button.setBackgroundResource(DrawableResources.drawableLowerC4)
                    button.setTextColor(context.getColor(StringIds.stringIdLowerJ0))
                    // The position is recorded before sending, so the next bind of this card adds
                    // no buttons.
                    messageSendListener.addClickedPosition(position)
                    i?.let {
                        primaryButtons?.visibility = View.GONE
                        messageSendListener.sendBackgroundMessage(i.value, i.text, i.custom)
                    }
                }
            }
        }
    }
}
