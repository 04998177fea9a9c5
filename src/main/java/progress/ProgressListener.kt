/*
 * Callback that reports bytes read against total length, and whether the transfer is done.
 */
package progress

interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
