/*
 * Builds the rows for a learn-more screen and hands them to observers through read-only LiveData.
 * loadItems clears the shared itemList, then runs the info, symptoms and book-consultation
 * builders in that order, then publishes the list. Each builder appends a title row with an icon
 * and a description row, and only the first two add a divider, so one load yields 8 rows. The
 * consultation description row gets a callback that acts on navigationData, which the screen sees
 * through navigation.
 */
package com.evdabex.aliveecg.kardiav2.ui.learnmore.welnonia

import com.evdabex.telekardia.utils.AppUtils
import android.app.Application
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.util2.SingleLiveEvent
import com.evdabex.aliveecg.DrawableResources
import com.evdabex.aliveecg.StringResources
import com.evdabex.data.models.welnonia.TCLearnMoreItemUIO

class WelnoNiaLearnMoreViewModel (
    application: Application
) : AndroidViewModel(application) {

    /**
     * Strings come from the application's resources, so no activity is needed to look them up.
     */
    private val resources: Resources = application.resources

    /**
     * This is the private mutable source; items is its read-only view for observers.
     */
    private val itemsData = SingleLiveEvent<List<TCLearnMoreItemUIO>>()

    private val navigationData = SingleLiveEvent<Unit>()

    /**
     * Cleared at the start of each loadItems call, then filled with all three sections.
     */
    private val itemList = mutableListOf<TCLearnMoreItemUIO>()

    val navigation: LiveData<Unit>
        get() = navigationData

    val items: LiveData<List<TCLearnMoreItemUIO>>
        get() = itemsData

    private fun addInfoSection() {
        val title = resources.getString(StringResources.infoTitle)
        // The app version name is passed as a format argument and fills the placeholder in the
        // info description.
        val description = resources.getString(StringResources.infoDescription, AppUtils.versionName())
        itemList.add(TCLearnMoreItemUIO.TitleItemUIO(DrawableResources.infoIcon, title))
        // An empty list means the info row has no bullet points.
        itemList.add(TCLearnMoreItemUIO.DescriptionItemUIO(description, mutableListOf()))
        itemList.add(TCLearnMoreItemUIO.Divider())
    }

    private fun addSymptomsSection() {
        val title = resources.getString(StringResources.symptomsTitle)
        val description = resources.getString(StringResources.symptomsDescription)
        itemList.add(TCLearnMoreItemUIO.TitleItemUIO(DrawableResources.symptomsIcon, title))
        // The three bullet points keep this fixed order in the description row.
        val symptoms = mutableListOf(
            resources.getString(StringResources.symptomsFirstPoint),
            resources.getString(StringResources.symptomsSecondPoint),
            resources.getString(StringResources.symptomsThirdPoint)
        )
        itemList.add(TCLearnMoreItemUIO.DescriptionItemUIO(description, symptoms))
        itemList.add(TCLearnMoreItemUIO.Divider())
    }

    private fun addBookConsultationSection() {
        val title = resources.getString(StringResources.bookConsultationTitle)
        val description = resources.getString(StringResources.bookConsultationDescription)
        itemList.add(TCLearnMoreItemUIO.TitleItemUIO(DrawableResources.bookConsultationIcon, title))
        // The rows appear in the order first, second, third, as with the symptoms section.
        val readings = mutableListOf(
            resources.getString(StringResources.bookConsultationFirstPoint),
            resources.getString(StringResources.bookConsultationSecondPoint),
            resources.getString(StringResources.bookConsultationThirdPoint)
        )
        // The third argument true is passed only for this row, and apply sets the callback on the
        // same instance before it is added. No divider follows this last section.
        itemList.add(TCLearnMoreItemUIO.DescriptionItemUIO(description, readings, true).apply {
            onBookAConsultation = {
                navigationData.clear()
            }
        })
    }

    fun loadItems() {
        // Clearing first keeps repeated calls from piling up rows; a second call still ends with 8
        // rows, not 16.
        itemList.clear()
        addInfoSection()
        addSymptomsSection()
        addBookConsultationSection()
        // This runs only after all three sections have been added, so a single publish carries the
        // whole list.
        itemsData.setValue(itemList)
    }
}
