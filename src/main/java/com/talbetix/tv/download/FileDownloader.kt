/*
 * Downloads a URL through a Retrofit service and streams the response body either to a filesystem
 * path or to a content Uri, wrapping the outcome in a Result. The OkHttp client, its interceptor
 * and the service are built lazily, once per FileDownloader, and reused. Each download method
 * first hands its listener to that shared interceptor, then issues the request and copies the
 * body.
 */
package com.talbetix.tv.download

import android.content.Context
import android.net.Uri
import api.DownloadApi
import okhttp3.OkHttpClient
import progress.ProgressListener
import progress.UriProgressListener
import retrofit2.Retrofit
import java.io.File
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class FileDownloader(private val context: Context) {

    private val interceptor by lazy {
        DownloadInterceptor()
    }

    /**
     * Retrofit needs a base URL in order to build the service. The client carries the interceptor,
     * so the interceptor sees every request this service makes.
     */
    private val api by lazy {
        val client = OkHttpClient.Builder()
            .apply {
                addInterceptor(interceptor)
                retryOnConnectionFailure(true)
                // The read timeout applies to each read, so only a transfer that stalls for 15
                // seconds fails, however long the whole copy takes.
                readTimeout(15, TimeUnit.SECONDS)
            }.build()

        Retrofit.Builder()
            .baseUrl("https://base.url")
            .client(client)
            .build()
            .create(DownloadApi::class.java)
    }

    suspend fun downloadFile(
        url: String,
        saveTo: String,
        listener: ProgressListener
    ): Result<File> {
        return try {
            // The listener is set before the request, so the interceptor already has it when the
            // response passes through.
            interceptor.listener = listener

            val body = api.download(url)
            // A null from copyToFile makes !! throw, which the catch below turns into a failure
            // result. The body is closed however the copy ends.
            val file = body.use { copyToFile(it.source().inputStream(), saveTo) }!!

            Result.success(file)
        } catch (e: Throwable) {
            // Cancellation is rethrown rather than wrapped, so a cancelled coroutine stops instead
            // of returning a failure result.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    suspend fun downloadFileR(
        url: String,
        saveTo: Uri,
        listener: UriProgressListener
    ): Result<Uri> {
        return try {
            interceptor.listener = listener

            val body = api.download(url)
            // A null from copyToUri becomes a failure result through !!, as in downloadFile. That
            // null comes from a missing stream, a missing Uri, or an output stream that could not
            // be opened.
            val uri = body.use { copyToUri(saveTo, it.source().inputStream()) }!!

            Result.success(uri)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }

    private fun copyToFile(stream: InputStream?, dest: String): File? {
        if (stream == null) return null

        // outputStream creates the file or truncates an existing one. It throws if the parent
        // directory is missing.
        val file = File(dest)

        file.outputStream().use { output ->
            stream.use { input ->
                val buffer = ByteArray(1024)
                // read returns -1 at the end of the stream. Each pass writes only the bytes
                // actually read, so a 2500-byte body is written as 1024, 1024, then 452.
                while (true) {
                    val byteCount = input.read(buffer)
                    if (byteCount < 0) break
                    output.write(buffer, 0, byteCount)
                }
                output.flush()
            }
        }

        return file
    }

    private fun copyToUri(dest: Uri?, stream: InputStream?): Uri? {
        if (stream == null || dest == null) return null

        // openOutputStream can return null. In that case the function returns null and
        // downloadFileR reports a failure.
        context.contentResolver.openOutputStream(dest)?.use { output ->
            stream.use { input ->
                output.apply {
                    val buffer = ByteArray(1024)
                    while (true) {
                        val byteCount = input.read(buffer)
                        if (byteCount < 0) break
                        output.write(buffer, 0, byteCount)
                    }
                    output.flush()
                }
            }
        } ?: return null

        return dest
    }
}
