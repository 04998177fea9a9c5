/*
 * Holds one shared Moshi instance and a wrapper that sorts any failure from a repository call into
 * a domain exception inside Resource.ResourceError. HTTP errors are told apart by status code, and
 * other exceptions by class. Every branch produces a ResourceError, except cancellation, which is
 * rethrown.
 */
package com.talbetix.data.utils

import com.talbetix.common.exception.ApiException
import com.talbetix.common.exception.ExpireException
import com.talbetix.common.exception.NetworkException
import com.talbetix.common.exception.ValidateException
import com.talbetix.data.model.response.ErrorResponse
import com.squareup.moshi.Moshi
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resource.Resource
import retrofit2.HttpException

object DataUtils {

    /**
     * Built with no custom adapters; this single instance is reused to parse every 400 error body.
     */
    val moshi = Moshi.Builder().build()

    /**
     * Runs block on the IO dispatcher and turns anything it throws into Resource.ResourceError, so callers
     * only branch on the result.
     */
    suspend fun <T> handleApi(block: suspend CoroutineScope.() -> Resource<T>): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                // Rethrown so coroutine cancellation keeps propagating; without this, a cancelled
                // call would come back as an ApiException result.
                if (e is CancellationException) throw e
                when (e) {
                    is HttpException -> {
                        // For example, a 400 becomes ApiException with the server's message, 401
                        // becomes ExpireException, 408 becomes ValidateException, and any other
                        // code becomes ApiException with a null message.
                        when (e.code()) {
                            HttpURLConnection.HTTP_BAD_REQUEST -> {
                                // The error body carries the server's message
                                val errorBody = e.response()?.errorBody()
                                val errorJson = errorBody?.string() ?: ""
                                // A missing or malformed body makes parsing throw or return null;
                                // runCatching turns either case into null so the handler never
                                // throws a second exception.
                                val errorResponse = runCatching {
                                    moshi.adapter(ErrorResponse::class.java).fromJson(errorJson)
                                }.getOrNull()
                                // The message falls back to an empty string here, unlike the null
                                // message in the other ApiException branches.
                                Resource.ResourceError(ApiException(errorResponse?.message ?: "", e))
                            }

                            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                                // The HttpException is not attached, so callers only see that the
                                // session expired.
                                Resource.ResourceError(ExpireException())
                            }

                            HttpURLConnection.HTTP_CLIENT_TIMEOUT -> {
                                Resource.ResourceError(ValidateException(e))
                            }

                            else -> Resource.ResourceError(ApiException(null, e))
                        }
                    }

                    is ExpireException -> Resource.ResourceError(ExpireException())
                    is IOException -> Resource.ResourceError(NetworkException(e))
                    else -> Resource.ResourceError(ApiException(null, e))
                }
            }
        }
    }
}
