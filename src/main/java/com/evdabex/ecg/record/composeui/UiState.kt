package com.evdabex.ecg.record.composeui

/**
 * State of a screen's data: still loading, loaded, or failed.
 */
sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class Success<T>(val data: T) : UiState<T>()

    data class Error(val error: Throwable) : UiState<Nothing>()
}
