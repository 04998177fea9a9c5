/*
 * Sends each error to the Android log and to Crashlytics.
 */
package logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ErrorLogger {
    fun log(error: Throwable) {
        Log.e("ErrorLogger", error.message, error)
        FirebaseCrashlytics.getInstance().recordException(error)
    }

    companion object {
        /**
         * One shared instance used by callers.
         */
        val instance = ErrorLogger()
    }
}
