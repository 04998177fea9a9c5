package progress

/** A ProgressListener for downloads written to a content Uri. */
interface UriProgressListener : ProgressListener
