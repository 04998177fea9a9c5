/*
 * Stores GeneralSettings as one JSON string under a single preferences key. Saving encodes it with
 * the shared Moshi. Reading decodes it and falls back to a default GeneralSettings when the key is
 * missing or the JSON does not parse.
 */
package usecase

import androidx.core.content.edit
import model.GeneralSettings
import storage.AppPreferences

private const val KEY = "general_settings"

/** The player's settings stored as JSON in the app's preferences; defaults when none are stored. */
class GetGeneralSettingsUseCase(private val preferences: AppPreferences) {
    operator fun invoke(): GeneralSettings = preferences.sharedPreferences.getString(KEY, null)
        ?.let { runCatching { preferences.moshi.adapter(GeneralSettings::class.java).fromJson(it) }.getOrNull() }
        ?: GeneralSettings()
}

class SaveGeneralSettingsUseCase(private val preferences: AppPreferences) {
    operator fun invoke(settings: GeneralSettings) = preferences.sharedPreferences.edit {
        putString(KEY, preferences.moshi.adapter(GeneralSettings::class.java).toJson(settings))
    }
}
