// Stand-in for Firebase Remote Config (not served here): values are set in process, nothing is fetched.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val pending = HashMap<String, String>()
    private val active = HashMap<String, String>()

    /** Sets a value that the next fetchAndActivate activates. */
    @Synchronized
    fun setValue(key: String, value: String) {
        pending[key] = value
    }

    /** Activates the values set since the last call; true when that changed any active value. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val changed = pending.any { (key, value) -> active[key] != value }
        active.putAll(pending)
        pending.clear()
        return Tasks.forResult(changed)
    }

    @Synchronized
    fun getString(key: String): String = active[key] ?: ""

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
