// Stand-in for Firebase Crashlytics (not served here): custom keys and recorded exceptions stay in memory.
package com.google.firebase.crashlytics

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class FirebaseCrashlytics private constructor() {
    val customKeys = ConcurrentHashMap<String, String>()
    val recordedExceptions: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
    }

    fun recordException(throwable: Throwable) {
        recordedExceptions += throwable
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
