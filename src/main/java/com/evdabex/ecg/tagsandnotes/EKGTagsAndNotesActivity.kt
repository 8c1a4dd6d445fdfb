package com.evdabex.ecg.tagsandnotes

import analytics.ViewUtils2
import android.os.Bundle
import app.ui.binding2.FrameContainerBinding
import com.evdabex.aliveecg.ResourceIds

class EKGTagsAndNotesActivity : EKGTagsAndNotesActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val containerBinding = FrameContainerBinding.inflate(layoutInflater)
        setContentView(containerBinding.root)
        ViewUtils2.applyWindowInsets(containerBinding.root)
        // A missing flag means ECG mode, so the intent must then carry ekg_uuid.
        val isEcgRecord = intent.getBooleanExtra("is_ecg_record", true)
        // The !! throws when ECG mode has no ekg_uuid extra.
        val eventId = if (isEcgRecord) intent.getStringExtra("ekg_uuid")!! else ""
        val fragment = TagsAndNotesFragment.createWithArgs(eventId).apply {
            setEcgMode(isEcgRecord)
            // Pass the tags and notes on, if we have them
            arguments?.putString("tags", intent.getStringExtra("tags"))
            // An absent extra is stored as null under its key.
            arguments?.putString("notes", intent.getStringExtra("notes"))
        }
        // Add the tags and notes fragment to the container, viewed by the user
        supportFragmentManager.beginTransaction()
            .add(ResourceIds.fragmentContainer, fragment)
            .commit()
    }
}
