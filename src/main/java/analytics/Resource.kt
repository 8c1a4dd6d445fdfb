package analytics

/**
 * A value being loaded: its state, the data (when there is any) and an error message. The
 * nested classes build the same three states for callers that construct them directly.
 */
open class Resource<T>(val status: LoadState, val data: T?, val message: String?) {

    class Loading<T> : Resource<T>(LoadState.LOADING, null, null)

    class Success<T>(data: T) : Resource<T>(LoadState.SUCCESS, data, null)

    class Error<T>(val error: Throwable) : Resource<T>(LoadState.ERROR, null, error.message)

    companion object {
        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(LoadState.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(message: String?, data: T?): Resource<T> = Resource(LoadState.ERROR, data, message)

        @JvmStatic
        fun <T> loading(data: T?): Resource<T> = Resource(LoadState.LOADING, data, null)

        /** A finished count, such as the number of items a filter kept (-1 when none applies). */
        @JvmStatic
        fun fromCount(count: Int): Resource<Int> = success(count)
    }
}
