/*
 * Binds a promotional card in the diary list: bind fills the icon, title, message and button text
 * from resources, then shows the card and wires its buttons only when the smart-report flag is
 * true. Both buttons hide the card through setCardVisible, and the close button also records in
 * preferences that the tutorial was seen.
 */
package app.diary.holders

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util2.ClickListener
import com.evdabex.aliveecg.AliveECGApp
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import app.attrs.ViewIds
class PromoViewHolder(recordView: View) : RecyclerView.ViewHolder(recordView) {

    private val card: CardView = recordView.findViewById(ViewIds.promoCard)
    private val icon: ImageView = recordView.findViewById(ViewIds.promoIcon)
    private val title: TextView = recordView.findViewById(ViewIds.promoTitle)
    private var closeButton: ImageView = recordView.findViewById(ViewIds.promoCloseButton)
    private val message: TextView = recordView.findViewById(ViewIds.promoMessage)
    private var actionButton: Button = recordView.findViewById(ViewIds.promoActionButton)

    /**
     * GONE removes the card from layout, so the row leaves no empty gap.
     */
    fun setCardVisible(visibilityKardiaPlusPeek: Boolean) {
        card.visibility = if (visibilityKardiaPlusPeek) View.VISIBLE else View.GONE
    }


    fun bind(visibilitySmartReport: Boolean) {
        // The text comes from the application context while the drawable uses the row's context,
        // and all of them are reloaded on each bind.
        icon.setImageDrawable(ContextCompat.getDrawable(itemView.context, DrawableResources.promoIcon))
        title.text = AliveECGApp.getAppContext().getString(StringResources.promoTitle)
        message.text = AliveECGApp.getAppContext().getString(StringResources.promoMessage)
        actionButton.text = AliveECGApp.getAppContext().getString(StringResources.promoAction)

        if (visibilitySmartReport) {
            closeButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    setCardVisible(false)
                    AppPreferencesActivity.setSeenKardiaPlusTutorial(
                        AliveECGApp.getAppContext(),
                        true
                    )
                }
            })
            // The action button only hides the card and saves nothing, unlike the close button.
            actionButton.setOnClickListener(object : ClickListener() {
                override fun doClick(v: View) {
                    setCardVisible(false)
                }
            })
            setCardVisible(true)
        } else {
            setCardVisible(false)
        }
    }
}
