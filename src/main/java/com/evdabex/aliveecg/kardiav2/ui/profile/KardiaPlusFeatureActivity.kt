/*
 * Shows two lists, plan features and images, fed from a KardiaPlusViewModel scoped to this
 * activity. onCreate builds the items through the view model, stores them in it, and then observes
 * planItems and imageItems. Each emission rebuilds the adapter for its RecyclerView. Tapping the
 * header image closes the screen.
 */
package com.evdabex.aliveecg.kardiav2.ui.profile

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.KardiaPlusImagesAdapter
import app.adapters.KardiaPlusListAdapter
import app.ui.binding2.RecyclerScrollBinding
import com.evdabex.aliveecg.BaseActivity
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItem
import com.evdabex.aliveecg.kardiav2.model.profile.KardiaPlusListItemImages
import com.evdabex.aliveecg.kardiav2.viewmodel.KardiaPlusViewModel
import app.util2.ClickListener

class KardiaPlusFeatureActivity : BaseActivity() {
    private lateinit var binding: RecyclerScrollBinding
    private lateinit var kardiaPlusViewModel: KardiaPlusViewModel

    private fun onFeatureItemsChanged(kardiaPlusListItem: List<KardiaPlusListItem>) {
        this.bindFeatureList(kardiaPlusListItem)
    }

    private fun onImageItemsChanged(kardiaPlusListItemImages: List<KardiaPlusListItemImages>) {
        this.bindImageList(kardiaPlusListItemImages)
    }

    /**
     * Each call creates a fresh adapter and layout manager, so every emission replaces the whole
     * list instead of updating rows in place.
     */
    private fun bindImageList(kardiaPlusListItemImages: List<KardiaPlusListItemImages>) {
        val imagesAdapter = KardiaPlusImagesAdapter(kardiaPlusListItemImages)
        binding.primaryList.layoutManager = LinearLayoutManager(this)
        // With nested scrolling off and size not fixed, the list's height can follow its item
        // count.
        binding.primaryList.isNestedScrollingEnabled = false
        binding.primaryList.setHasFixedSize(false)
        binding.primaryList.adapter = imagesAdapter
    }

    private fun bindFeatureList(kardiaPlusListItem: List<KardiaPlusListItem>) {
        val kardiaPlusListAdapter = KardiaPlusListAdapter(kardiaPlusListItem)
        binding.secondaryList.layoutManager = LinearLayoutManager(this)
        binding.secondaryList.isNestedScrollingEnabled = false
        binding.secondaryList.setHasFixedSize(false)
        binding.secondaryList.adapter = kardiaPlusListAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RecyclerScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleEdgeToEdgeContent(binding.root)

        // Initialize ViewModel
        kardiaPlusViewModel = ViewModelProvider(this).get(KardiaPlusViewModel::class.java)

        // Configure header
        binding.headerImage.setOnClickListener(object : ClickListener() {
            override fun doClick(v: View) {
                finish()
            }
        })

        // This runs on every onCreate, including after a configuration change, so the retained
        // view model gets freshly built items each time. The observers registered below then
        // receive them once the activity is started.
        kardiaPlusViewModel.setPlanItems(kardiaPlusViewModel.buildPlanItems(this))
        kardiaPlusViewModel.setImageItems(kardiaPlusViewModel.buildImageItems(this))

        kardiaPlusViewModel.planItems.observe(this) { items ->
            onFeatureItemsChanged(items)
        }

        kardiaPlusViewModel.imageItems.observe(this) { images ->
            onImageItemsChanged(images)
        }
    }
}
