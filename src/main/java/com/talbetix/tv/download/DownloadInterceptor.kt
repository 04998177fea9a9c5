package com.talbetix.tv.download

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import progress.ProgressListener

/** Wraps each response body and reports the bytes read so far to [listener]. */
class DownloadInterceptor : Interceptor {
    var listener: ProgressListener? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body
        val source = object : ForwardingSource(body.source()) {
            var total = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) total += read
                listener?.onProgress(total, body.contentLength(), read == -1L)
                return read
            }
        }.buffer()
        return response.newBuilder().body(object : ResponseBody() {
            override fun contentType() = body.contentType()
            override fun contentLength() = body.contentLength()
            override fun source(): BufferedSource = source
        }).build()
    }
}
