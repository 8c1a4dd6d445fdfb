/*
 * Supplies the rows for a plan-features list and an image-card list. Both build methods only
 * create lists from the given context's string and drawable resources. Nothing reaches observers
 * until the caller passes a result to setPlanItems or setImageItems, which put it into the
 * LiveData that screens watch. The setters assign value, so they must be called on the main
 * thread.
 */
package com.evdabex.aliveecg.kardiav2.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evdabex.telekardia.utils.AppUtils
import com.evdabex.aliveecg.R
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItem
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItemImages

class KardiaPlusViewModel : ViewModel() {

    /**
     * Both stay without a value until a setter runs. Observers then get the whole list as one
     * value, replacing any earlier list.
     */
    private val _planItems = MutableLiveData<List<KardiaPlusListItem>>()
    private val _imageItems = MutableLiveData<List<KardiaPlusListItemImages>>()

    /**
     * These are read-only views of the two backing fields, and only this class's setters change
     * them.
     */
    val planItems: LiveData<List<KardiaPlusListItem>> get() = _planItems
    val imageItems: LiveData<List<KardiaPlusListItemImages>> get() = _imageItems

    fun setPlanItems(items: List<KardiaPlusListItem>) {
        _planItems.value = items
    }

    fun setImageItems(items: List<KardiaPlusListItemImages>){
        _imageItems.value = items
    }

    /**
     * Returns eleven rows in a fixed order. The first three show the tick and the other eight hide
     * it. Every row except the last draws a bottom line, so the list ends without a divider.
     */
    fun buildPlanItems(context: Context): List<KardiaPlusListItem> {
        // Each call reads the strings again, so rebuilding with a new context picks up its texts.
        // Adding a row means adding a string resource and choosing both flags.
        return listOf(
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_first),
                imgTickVisible = true,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_second),
                imgTickVisible = true,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_third),
                imgTickVisible = true,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_fourth),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_fifth),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_sixth),
                imgTickVisible = false,
                viewBottomLineVisible = true

            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_seventh),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_eighth),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_ninth),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_tenth),
                imgTickVisible = false,
                viewBottomLineVisible = true
            ),
            KardiaPlusListItem(
                context.resources.getString(R.string.kardia_plus_item_eleventh),
                imgTickVisible = false,
                viewBottomLineVisible = false
            )
        )
    }

    /**
     * The first text, second title and second text are formatted with
     * AppUtils.getAppName(). If a placeholder is added to any other of these strings
     * without also passing an argument, getString throws.
     */
    fun buildImageItems(context: Context): List<KardiaPlusListItemImages> {
        // There are three cards, each built as drawable, title, text. The third formats neither
        // string, and AppUtils.getAppName() is called once for each formatted string.
        return listOf(
            KardiaPlusListItemImages(
                R.drawable.kardia_plus_image_first,
                context.resources.getString(R.string.kardia_plus_image_first_title),
                context.resources.getString(R.string.kardia_plus_image_first_text, AppUtils.getAppName()),
               ),
            KardiaPlusListItemImages(
                R.drawable.kardia_plus_image_second,
                context.resources.getString(R.string.kardia_plus_image_second_title, AppUtils.getAppName()),
                context.resources.getString(R.string.kardia_plus_image_second_text, AppUtils.getAppName()),
            ),
            KardiaPlusListItemImages(
                R.drawable.kardia_plus_image_third,
                context.resources.getString(R.string.kardia_plus_image_third_title),
                context.resources.getString(R.string.kardia_plus_image_third_text),
            ),
        )
    }
}
