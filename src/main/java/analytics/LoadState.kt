package analytics

/** The state of a loading job carried by a [Resource]. */
enum class LoadState {
    NONE,
    LOADING,
    SUCCESS,
    ERROR
}
