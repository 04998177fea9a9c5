package com.talbetix.data.network

import okhttp3.HttpUrl

/** The retry count of one interceptor, sent in the retry header. */
class RetryState {
    var count: Int = 0

    fun headerValue(url: HttpUrl): String = count.toString()
}
