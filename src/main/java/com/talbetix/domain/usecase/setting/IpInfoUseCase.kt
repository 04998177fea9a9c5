/*
 * Builds a "country, suffix" label on the IO dispatcher, calling getAllSettings first when the
 * saved timestamp is over a day old and falling back to the locale's country.
 */
package com.talbetix.domain.usecase.setting

import androidx.core.content.edit
import config.AppKeys
import preference.EncryptedPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.SettingRepository
import java.util.Locale
import kotlin.time.Duration.Companion.days

class IpInfoUseCase(
    private val encryptedPreference: EncryptedPreference,
    private val settingRepository: SettingRepository
) {
    suspend operator fun invoke(cachedOnly: Boolean): String = withContext(Dispatchers.IO) {
        val ip = AppKeys.ipKey
        // Cached mode skips the refresh and returns the stored string as is, without the locale
        // fallback or the suffix.
        if (cachedOnly) return@withContext encryptedPreference.sharedPreferences.getString(ip, "")!!
        val timeKey = AppKeys.timeKey
        // A missing timestamp reads as 0, so the first non-cached call always refreshes.
        val lastTime = encryptedPreference.get(timeKey, 0L)
        // Refresh the settings at most once a day and remember when it was done
        if (System.currentTimeMillis() - lastTime > 1.days.inWholeMilliseconds) {
            settingRepository.getAllSettings()
            encryptedPreference.sharedPreferences.edit {
                putLong(timeKey, System.currentTimeMillis())
            }
        }
        // A missing or blank stored value falls back to the locale's country code, such as "US".
        val country = encryptedPreference.sharedPreferences.getString(ip, "")!!.ifBlank {
            Locale.getDefault().country
        }
        "$country, ${AppKeys.suffix}"
    }
}
