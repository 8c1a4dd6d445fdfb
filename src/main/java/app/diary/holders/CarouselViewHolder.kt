/*
 * Shows a horizontal carousel of cards in a diary list row and logs impression events for visible
 * cards, gated per card id. observeCarousel reacts to each CarouselUiModel: it filters the cards
 * to three content types, installs a new CarouselAdapter and horizontal layout manager, shows or
 * hides the title, and replaces the scroll listener. The listener reads the campaign fields from
 * the LiveData's current value at scroll time, not from the emission that created it.
 */
package app.diary.holders

import analytics.AnalyticsTracker
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CarouselAdapter
import app.ui.binding2.RecyclerListBinding2
import com.evdabex.aliveecg.AppPreferencesActivity
import com.evdabex.aliveecg.kardiav2.ui.chat.scema.ask.CarouselCard
import com.evdabex.aliveecg.kardiav2.ui.chat.viewmodel.GenericViewModel
import timber.log.Timber

class CarouselViewHolder(
    val binding: RecyclerListBinding2,
    private val lifecycleOwner: LifecycleOwner,
    val listener: CarouselAdapter.CarouselListener?
): RecyclerView.ViewHolder(binding.root) {

    /**
     * Holds the filtered cards last built from the LiveData, and the scroll listener indexes into
     * it by visible position.
     */
    var cards: MutableList<CarouselCard> = mutableListOf()

    /**
     * Kept so the previous listener can be removed before a new one is added on the next emission.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    fun observeCarousel(carouselData: MutableLiveData<GenericViewModel.CarouselUiModel>) {
        carouselData.observe(lifecycleOwner) {

            val data = it.carouselCardContent.data
            // When data is null, the list from the previous emission is kept and given to the new
            // adapter.
            if(data != null){
                cards = data.filter { carouselCard ->
                    return@filter carouselCard.contentType == "DecoratedCard" ||
                            carouselCard.contentType == "CarouselDecoratedCard" ||
                            carouselCard.contentType == "IntelligenceCard"
                }.toMutableList()
            }
            // A new adapter and layout manager are created on every emission rather than updating
            // the existing ones.
            val adapter = CarouselAdapter(it, cards, listener)
            val linearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerView.adapter = adapter
            binding.recyclerView.layoutManager = linearLayoutManager
            binding.recyclerView.isNestedScrollingEnabled = true

            val titleTxt = it.title
            val titleTV = binding.emptyText
            if (titleTxt.isNullOrEmpty()) {
                titleTV.visibility = View.GONE
            } else {
                titleTV.visibility = View.VISIBLE
                titleTV.text = titleTxt
            }

            // Without this removal each emission would add another listener, and every scroll
            // would run the impression check once per listener.
            scrollListener?.let { old -> binding.recyclerView.removeOnScrollListener(old) }
            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager= recyclerView.layoutManager as LinearLayoutManager?

                    layoutManager?.let {
                        val endPoint = layoutManager.findLastVisibleItemPosition()
                        // With nothing visible both positions are RecyclerView.NO_POSITION, so the
                        // range is -1..-1 and getOrNull(-1) yields null, which skips the event.
                        val position = layoutManager.findFirstVisibleItemPosition()

                        // log an impression once for each visible card
                        (position..endPoint).forEach {
                            val notificationId = carouselData.value?.carouselNotificationId
                            val campaignId = carouselData.value?.carouselCampaignId
                            val campaignName = carouselData.value?.carouselCampaignName
                            val moduleName = carouselData.value?.carouselModuleName
                            val contentType = carouselData.value?.carouselContentType
                            val segementationID = carouselData.value?.carouselSegmentId

                            // Positions past the end of cards are skipped, so positions 2..4 with
                            // three cards log only for index 2.
                            val decoratedCard = cards.getOrNull(it) ?: return@forEach
                            decoratedCard.contentId?.let { contentId ->
                                if (!AppPreferencesActivity.isSettingEnabled(contentId)) {
                                    AppPreferencesActivity.markFlagShown(contentId)
                                    val carouselId = carouselData.value?.carouselCardContent?.carouselId
                                    val map = mapOf(
                                        "Ember Carousel ID" to carouselId,
                                        "Ember Carousel Card ID" to decoratedCard.contentId,
                                        "Ember Carousel Card Type" to decoratedCard.contentType,
                                        "Ember Carousel Card Title" to decoratedCard.title
                                    )

                                    AnalyticsTracker.trackEmberCarousel(
                                        "EmberCarouselCampaignImpression",
                                        notificationId,
                                        campaignId,
                                        campaignName,
                                        moduleName,
                                        contentType,
                                        segementationID,
                                        map
                                    )
                                }
                            }
                        }
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    Timber.d("onScrollStateChanged - %d", newState)
                }

            }.also { newListener -> scrollListener = newListener })


        }
    }
}
