/*
 * Shows ECG classification chips in one horizontal row. Each addEcgChip call with a non-null state
 * wraps one chip in its own ComposeView and appends it after the existing children, so chips
 * appear in call order.
 */
package com.evdabex.commonresources.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.z_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.s1_2
import androidx.compose.ui.unit.dp
import chips.ChipStyle
import chips.EcgClassificationChip
import chipstate.EcgChipUiState

/**
 * Custom LinearLayout for displaying ECG classification chips
 * Handles setting and rendering of ECG classification chips using Compose
 */
class TagsLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // Set after the superclass constructor has read attributes, so it overrides any
        // orientation given in XML.
        orientation = HORIZONTAL
    }

    /**
     * Adds an ECG chip to the layout if not null
     * @param ecgChipUIState The UI state of the ECG chip to display
     */
    fun addEcgChip(ecgChipUIState: EcgChipUiState?) {
        // A null state is skipped and the layout stays unchanged. Nothing here removes chips, so
        // repeated calls keep growing the row.
        if (ecgChipUIState != null) {
            val composeView = ComposeView(context).apply {
                setViewCompositionStrategy(s1_2.c_2.b)
                setContent {
                    // Each chip has 4dp horizontal padding and none vertically, so neighbouring
                    // chips end up 8dp apart.
                    EcgClassificationChip(
                        z_2.A(
                            Modifier.padding(
                                horizontal = 4.dp, vertical = 0.dp
                            ), null, false, 3, null
                        ), ecgChipUIState, ChipStyle.Default
                    )
                }
            }
            addView(composeView)
        }
    }
}
