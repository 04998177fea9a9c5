/*
 * Wraps an outcome as either success data or a Throwable error.
 */
package resource

sealed class Resource<out T> {
    data class ResourceSuccess<out T>(val data: T) : Resource<T>()
    data class ResourceError(val error: Throwable) : Resource<Nothing>()
}
