/*
 * Displays a list of CarouselCard items, choosing for each card between a decorated card and an
 * intelligence card. The decorated card has an image, a Markdown body and an action button. The
 * intelligence card fetches its content through the listener and shows it as a summary. Because
 * getItemViewType returns the position, onCreateViewHolder looks up the card at that index and
 * picks the layout from its contentType. onBindViewHolder then hands the same card and the shared
 * CarouselUiModel to the holder. Both holders take text size, alignment and background from string
 * fields on the card, logging and skipping values that fail to parse. Button clicks report a
 * deeplink to the CarouselListener first, then send an EmberCarouselCampaignClick event with the
 * model's campaign fields and card metadata.
 */
package app.adapters

import android.graphics.Color
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import com.evdabex.telekardia.utils.AppUtils
import analytics.ViewUtils2
import logging.Logger2
import io.noties.markwon.Markwon
import app.ui.binding2.CardItemBinding4
import app.ui.binding2.ProgressCardBinding
import app.util2.ClickListener
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCard
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel

/**
 * Positions index directly into carouselData, and the adapter has no way to replace the list. With
 * a null listener, nothing is requested for intelligence cards, and clicks still reach analytics.
 */
class CarouselAdapter(
    private val carouselUiModel: GenericViewModel.CarouselUiModel,
    private val carouselData: List<CarouselCard>,
    private val listener: CarouselListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The holders call these: openUrl takes a URL and a SummaryListener that receives the loaded
     * result, and onDeeplinkClick receives the card and the deeplink string built at click time.
     */
    interface CarouselListener {
        fun openUrl(url: String, listener: KardiaChatAdapter.SummaryHolder.SummaryListener)
        fun onDeeplinkClick(responseMessage: CarouselCard, deeplink: String)
    }

    /**
     * onCreateViewHolder only creates these two holder types, so every position falls into one of
     * the branches.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DecoratedCardViewHolder) {
            holder.bind(carouselData[position], carouselUiModel)
        } else if (holder is IntelligenceCardViewHolder) {
            holder.bind(carouselData[position], carouselUiModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        // The view type is the item position, see getItemViewType
        return when (carouselData[viewType].contentType) {
            "IntelligenceCard" -> {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                val binding = ProgressCardBinding.inflate(inflater, parent, false)
                IntelligenceCardViewHolder(binding, listener)
            }
            "DecoratedCard", "CarouselDecoratedCard" -> {
                val binding = CardItemBinding4.inflate(inflater, parent, false)
                DecoratedCardViewHolder(binding, listener)
            }
            else -> {
                // Any contentType that is not listed above, including a null one, falls back to
                // the decorated layout rather than failing.
                val binding = CardItemBinding4.inflate(inflater, parent, false)
                DecoratedCardViewHolder(binding, listener)
            }
        }
    }

    override fun getItemCount() = carouselData.size

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position, and onCreateViewHolder can recover the card from viewType.
     */
    override fun getItemViewType(position: Int) = position

    /**
     * bind sets visibility, text and click handling from the card in every branch. Text size,
     * gravity and background change only when the card supplies a usable value.
     */
    class DecoratedCardViewHolder(private val binding: CardItemBinding4, val listener: CarouselListener?) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(carouselCard: CarouselCard, carouselUiModel: GenericViewModel.CarouselUiModel) {
            // subtitleText shows the card title, while titleText shows the Markdown body.
            binding.subtitleText.setText(carouselCard.title)

            carouselCard.let { card ->
                card.titleFontSize?.let {
                    // titleFontSize is a string, so "18" becomes 18f, which is applied as scaled
                    // pixels to both texts. A non-numeric value makes toFloat throw before either
                    // size changes, so both texts keep their current size.
                    if (it.isNotEmpty()) {
                        try {
                            binding.subtitleText.textSize = it.toFloat()
                            binding.titleText.textSize = it.toFloat()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // A null or empty imageURL hides the image. Otherwise the ImageView loads the URI
                // directly, and any exception hides the image again and is logged.
                if (card.imageURL.isNullOrEmpty()) {
                    binding.photoView.visibility = View.GONE
                } else {
                    try {
                        binding.photoView.visibility = View.VISIBLE
                        binding.photoView.setImageURI(Uri.parse(card.imageURL))
                    } catch (e: Exception) {
                        Logger2.e(e)
                        binding.photoView.visibility = View.GONE
                    }
                }

                // ScrollingMovementMethod lets a long body scroll inside its own text view.
                binding.titleText.movementMethod = ScrollingMovementMethod()
                // A non-null body is parsed as Markdown by a new Markwon instance on each bind. A
                // null body clears the text so that earlier content does not remain after a
                // rebind.
                if (card.body != null) {
                    val fmt = Markwon.create(binding.titleText.context)
                    fmt.setMarkdown(binding.titleText, card.body)
                } else {
                    binding.titleText.text = ""
                }

                // Only null hides the button; an empty buttonName still shows an empty button.
                if (card.buttonName == null) {
                    binding.actionButton.visibility = View.GONE
                } else {
                    binding.actionButton.visibility = View.VISIBLE
                    binding.actionButton.text = card.buttonName
                    // The click listener is replaced on every bind, so it refers to the current
                    // card and model.
                    binding.actionButton.setOnClickListener(object : ClickListener() {
                        override fun doClick(v: View) {
                            try {
                                val deeplink = Uri.parse(card.actionUrl)
                                    .buildUpon().appendQueryParameter("title", card.title)
                                    .build().toString()
                                // The listener runs before analytics inside the same try, so if it
                                // throws, the error is logged and the click is not tracked.
                                listener?.onDeeplinkClick(card, deeplink)

                                val metaData = mapOf(
                                    "Ember Carousel ID" to carouselUiModel.carouselCardContent.carouselId,
                                    "Ember Carousel Card ID" to card.contentId,
                                    "Ember Carousel Card Type" to card.contentType,
                                    "Ember Carousel Card Title" to card.title,
                                )
                                AnalyticsTracker.trackEmberCarousel(
                                    "EmberCarouselCampaignClick",
                                    carouselUiModel.carouselNotificationId,
                                    carouselUiModel.carouselCampaignId,
                                    carouselUiModel.carouselCampaignName,
                                    carouselUiModel.carouselModuleName,
                                    carouselUiModel.carouselContentType,
                                    carouselUiModel.carouselSegmentId,
                                    metaData
                                )

                            } catch (e: Exception) {
                                Logger2.e(e)

                            }
                        }
                    })

                    // Button colors are applied only while the button is shown. A text color that
                    // fails to parse leaves the existing color.
                    ViewUtils2.setButtonColor(binding.actionButton, card.buttonBackgroundColor)
                    card.buttonTextColor?.let {
                        if (it.isNotEmpty()) {
                            try {
                                binding.actionButton.setTextColor(Color.parseColor(card.buttonTextColor))
                            }catch (e: Exception) {
                                Logger2.e(e)
                            }
                        }
                    }
                }

                // Only true changes the alignment; false or null keeps whatever gravity the views
                // already have.
                if (card.textCenterAligned == true) {
                    binding.subtitleText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    binding.titleText.gravity = Gravity.CENTER_HORIZONTAL
                }

                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. An invalid string
                // falls back to the card_background resource, while a null or empty value leaves
                // the card color unchanged.
                card.backgroundColor?.let {
                    if (it.isNotEmpty()) {
                        try {
                            binding.contentCard.setCardBackgroundColor(Color.parseColor(card.backgroundColor))
                        } catch (e: Exception) {
                            binding.contentCard.setCardBackgroundColor(
                                ContextCompat.getColor(itemView.context, R.color.card_background)
                            )
                            Logger2.e(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a card whose body is not in the data. The holder asks the listener to open a URL taken
     * from actionUrl, and once a result arrives, showSummary replaces the loading content with the
     * summary and an optional button.
     */
    class IntelligenceCardViewHolder(private val binding: ProgressCardBinding, val listener: CarouselListener?) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(carouselCard: CarouselCard, carouselUiModel: GenericViewModel.CarouselUiModel) {
            // The button stays hidden until showSummary decides from the loaded result whether to
            // show it.
            binding.saveButton.visibility = View.GONE
            binding.subtitleText.setText(carouselCard.title)

            carouselCard.let { card ->
                card.titleFontSize?.let {
                    if (it.isNotEmpty()) {
                        try {
                            binding.subtitleText.textSize = it.toFloat()
                            binding.titleText.textSize = it.toFloat()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Both AppUtils helpers read the card's actionUrl. When no URL comes back, nothing
                // is requested and contentGroup keeps its current visibility.
                val deeplinkHeader = AppUtils.extractDeeplinkUrl(card.actionUrl)
                if (!deeplinkHeader.isNullOrEmpty()) {
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.statusText.text = AppUtils.extractDeeplinkLabel(card.actionUrl)

                    // The lambda serves as the SummaryListener. A null result is ignored;
                    // otherwise its summary, actionButtonText and action are passed on, and action
                    // becomes the button's deeplink.
                    listener?.openUrl(deeplinkHeader) { res ->
                        res?.let {
                            showSummary(card, carouselUiModel, it.summary, it.actionButtonText, it.action)
                        }
                    }
                }

                if (card.textCenterAligned == true) {
                    binding.subtitleText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    binding.titleText.gravity = Gravity.CENTER_HORIZONTAL
                }

                // Applies the same color rule as the decorated card, here to cardView.
                card.backgroundColor?.let {
                    if (it.isNotEmpty()) {
                        try {
                            binding.cardView.setCardBackgroundColor(Color.parseColor(card.backgroundColor))
                        } catch (e: Exception) {
                            binding.cardView.setCardBackgroundColor(
                                ContextCompat.getColor(itemView.context, R.color.card_background)
                            )
                            Logger2.e(e)
                        }
                    }
                }

            }
        }

        /**
         * Switches from the loading content to the result. It hides contentGroup, shows the
         * summary as Markdown or clears the text when the summary is null, and shows the button
         * only for a non-null actionButtonText.
         */
        private fun showSummary(carouselCard: CarouselCard, carouselUiModel: GenericViewModel.CarouselUiModel,
                                summary: String?, actionButtonText: String?, deeplink: String?) {
            binding.contentGroup.visibility = View.GONE
            binding.titleText.visibility = View.VISIBLE
            binding.titleText.movementMethod = ScrollingMovementMethod()
            summary?.let {
                val fmt = Markwon.create(binding.titleText.context)
                fmt.setMarkdown(binding.titleText, summary)
            } ?: run {
                binding.titleText.text = ""
            }

            if (actionButtonText == null) {
                binding.saveButton.visibility = View.GONE
            } else {
                binding.saveButton.visibility = View.VISIBLE
                binding.saveButton.text = actionButtonText
                binding.saveButton.setOnClickListener(object : ClickListener() {
                    override fun doClick(v: View) {
                        try {
                            val deeplinkUrl = Uri.parse(deeplink)
                            val deeplinkStr = if (deeplinkUrl.host == "summary") {
                                deeplinkUrl
                                    .buildUpon().appendQueryParameter("title", carouselCard.title)
                                    .build().toString()
                            } else {
                                deeplinkUrl.toString()
                            }
                            // As in the decorated card, the listener runs before analytics inside
                            // one try, so any failure is only logged.
                            listener?.onDeeplinkClick(carouselCard, deeplinkStr)

                            val metaData = mapOf(
                                "Ember Carousel ID" to carouselUiModel.carouselCardContent.carouselId,
                                "Ember Carousel Card ID" to carouselCard.contentId,
                                "Ember Carousel Card Type" to carouselCard.contentType,
                                "Ember Carousel Card Title" to carouselCard.title,
                            )
                            AnalyticsTracker.trackEmberCarousel(
                                "EmberCarouselCampaignClick",
                                carouselUiModel.carouselNotificationId,
                                carouselUiModel.carouselCampaignId,
                                carouselUiModel.carouselCampaignName,
                                carouselUiModel.carouselModuleName,
                                carouselUiModel.carouselContentType,
                                carouselUiModel.carouselSegmentId,
                                metaData
                            )

                        } catch (e: Exception) {
                            Logger2.e(e)

                        }
                    }
                })

                // Button colors come from the card, not from the loaded result.
                ViewUtils2.setButtonColor(binding.saveButton, carouselCard.buttonBackgroundColor)
                carouselCard.buttonTextColor?.let {
                    if (it.isNotEmpty()) {
                        try {
                            binding.saveButton.setTextColor(Color.parseColor(carouselCard.buttonTextColor))
                        }catch (e: Exception) {
                            Logger2.e(e)
                        }
                    }
                }
            }
        }
    }
}
