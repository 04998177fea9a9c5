/*
 * Sends a request with a retry header and resends it while the server answers 408, tracking
 * attempts in a shared RetryState.
 */
package com.talbetix.data.network

import endpoint.ApiEndpoints
import java.net.HttpURLConnection
import kotlinx.coroutines.delay
import okhttp3.Interceptor
import okhttp3.Response

suspend fun interceptWithRetry(chain: Interceptor.Chain, retryState: RetryState): Response {
    val request = chain.request()

    var newRequest = request.newBuilder()
        .header(ApiEndpoints.manualRetriesHeaderName, retryState.headerValue(request.url))
        .build()

    var response = chain.proceed(newRequest)

    while (response.code == HttpURLConnection.HTTP_CLIENT_TIMEOUT && retryState.count < 5) {
        // The failed response must be closed before the chain proceeds again.
        response.close()
        // Starting from count 0, the pauses are 0, 100, 200, 300 and 400 ms.
        delay(100L * retryState.count)
        retryState.count++
        newRequest = newRequest.newBuilder()
            .removeHeader(ApiEndpoints.manualRetriesHeaderName)
            .header(ApiEndpoints.manualRetriesHeaderName, retryState.headerValue(request.url))
            .build()
        response = chain.proceed(newRequest)
    }

    // Resetting lets the next request start counting from zero.
    retryState.count = 0
    return response
}
