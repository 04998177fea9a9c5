package usecase

import android.app.Application
import androidx.core.content.edit
import config.AppKeys
import endpoint.ApiEndpoints
import java.util.UUID
import storage.AppPreferences

/** Starts a session: a new id and its start time, kept in the app's preferences. */
class SessionUseCase(private val preferences: AppPreferences) {
    operator fun invoke(): Pair<String, String> =
        Pair(UUID.randomUUID().toString(), System.currentTimeMillis().toString()).also {
            preferences.sharedPreferences.edit { putString("session_id", it.first).putString("session_start", it.second) }
        }
}

/** Records the running build's version name and code. */
class VersionNameUseCase(private val preferences: AppPreferences) {
    operator fun invoke(name: String, code: Int) =
        preferences.sharedPreferences.edit { putString("app_version_name", name).putInt("app_version_code", code) }
}

/**
 * With save false returns the key names of the player settings refreshed from Remote Config;
 * with save true stores the given values under those keys.
 */
class RemoteConfigUseCase(private val preferences: AppPreferences) {
    operator fun invoke(settings: Triple<String, String, Any>, save: Boolean): Triple<String, String, Any> {
        val keys = Triple(ApiEndpoints.primaryEndpoint(), ApiEndpoints.secondaryEndpoint(), ApiEndpoints.backupEndpoint())
        if (!save) return keys
        preferences.sharedPreferences.edit {
            putString(keys.first, settings.first).putString(keys.second, settings.second)
            putLong(keys.third, settings.third as Long)
        }
        return settings
    }
}

/** With save false returns its Remote Config key; with save true stores the value fetched for it. */
class LadUseCase(private val preferences: AppPreferences) {
    operator fun invoke(value: String, save: Boolean): String {
        if (!save) return KEY
        preferences.sharedPreferences.edit { putString(KEY, value) }
        return value
    }

    private companion object {
        const val KEY = "lad"
    }
}

/** Reads the network state TVViewModel.updateNetwork last wrote; -1 when there is none. */
class NetCacheUseCase {
    operator fun invoke(application: Application?): Int =
        runCatching { application!!.openFileInput(AppKeys.networkFileName()).use { it.read() } }.getOrDefault(-1)
}

class FbLogUseCase
