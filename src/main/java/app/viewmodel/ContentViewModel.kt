package app.viewmodel

import android.graphics.drawable.Drawable
import androidx.databinding.ObservableField

/** The observable fields that ContentBinding shows in the standard modal's views. */
class ContentViewModel {
    val titleText = ObservableField<String>()
    val titleVisibility = ObservableField<Int>()
    val titleGravity = ObservableField<Int>()
    val iconDrawable = ObservableField<Drawable>()
    val iconVisibility = ObservableField<Int>()
    val subtitleText = ObservableField<String>()
    val subtitleVisibility = ObservableField<Int>()
    val progressVisibility = ObservableField<Int>()
    val optionsAVisibility = ObservableField<Int>()
    val optionsCVisibility = ObservableField<Int>()
    val primaryButtonText = ObservableField<String>()
    val primaryButtonVisibility = ObservableField<Int>()
    val primaryButtonTextColor = ObservableField<Int>()
    val primaryButtonBackground = ObservableField<Drawable>()
    val secondaryButtonText = ObservableField<String>()
    val secondaryButtonVisibility = ObservableField<Int>()
    val secondaryButtonTextColor = ObservableField<Int>()
    val secondaryButtonBackground = ObservableField<Drawable>()
    val tertiaryButtonText = ObservableField<String>()
    val tertiaryButtonVisibility = ObservableField<Int>()
    val tertiaryButtonTextColor = ObservableField<Int>()
    val tertiaryButtonBackground = ObservableField<Drawable>()
}
