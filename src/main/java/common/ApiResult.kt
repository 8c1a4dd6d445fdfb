package common

/**
 * Progress and outcome of one API request, as the screens observe it.
 */
sealed class ApiResult<T> {
    class Loading<T> : ApiResult<T>()
    class Success<T>(val data: T?) : ApiResult<T>()
    class Error<T>(val exception: Throwable, val message: String) : ApiResult<T>()
}
