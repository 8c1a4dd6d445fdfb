package app.ui.balloon

/** Which edge of a tour tooltip carries the arrow that points at its anchor. */
enum class ArrowPosition {
    TOP,
    BOTTOM
}
