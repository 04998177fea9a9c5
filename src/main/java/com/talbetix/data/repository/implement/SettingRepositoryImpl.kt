/*
 * Loads remote app settings and version data. getAllSettings fetches all settings in one request.
 * It caches the player, downloader and contact-link values in shared preferences, each under its
 * own key, and saves a parsed integer setting before returning the response. getVersionSettings
 * uses a version-specific URL when a version string is stored and a default URL otherwise.
 * updateLastChecked records the current time in milliseconds under a fixed key.
 */
package com.talbetix.data.repository.implement

import androidx.core.content.edit
import api.ApiService
import api.TextApi
import endpoint.ApiEndpoints
import com.talbetix.data.model.response.AllSettingsResponse
import com.talbetix.data.model.response.ContactLinkResponse
import com.talbetix.data.model.response.DownloaderResponse
import com.talbetix.data.model.response.ListPlayerResponse
import com.talbetix.data.model.response.VersionSettingsResponse
import com.talbetix.data.utils.DataUtils
import repository.SettingRepository
import resource.Resource
import storage.AppPreferences

class SettingRepositoryImpl(
    private val apiService: ApiService,
    private val textApi: TextApi,
    private val localStorage: AppPreferences
) : SettingRepository {
    override suspend fun getAllSettings(): Resource<AllSettingsResponse> {
        return DataUtils.handleApi {
            // Caching runs inside let on the fetched response, so every write below is issued
            // before the success result is built.
            apiService.getAllSettings(url = ApiEndpoints.allSettingsUrl()).let { res ->
                // cache all settings

                localStorage.sharedPreferences.edit(commit = false) {
                    // This branches on the runtime type of the player value. Primitive types go to
                    // the matching typed put. Anything else is turned into JSON text with the
                    // ListPlayerResponse adapter and stored as a string. For example, a String
                    // value is stored as is, while a ListPlayerResponse object is stored as its
                    // JSON. With commit = false the edit is applied asynchronously, so the write
                    // may not be on disk when this method returns.
                    when (val value: Any? = res.player) {
                        is Int -> putInt(ApiEndpoints.playerKey(), value)
                        is String -> putString(ApiEndpoints.playerKey(), value)
                        is Float -> putFloat(ApiEndpoints.playerKey(), value)
                        is Long -> putLong(ApiEndpoints.playerKey(), value)
                        is Boolean -> putBoolean(ApiEndpoints.playerKey(), value)
                        else -> {
                            // The JSON is written with the concrete response class, so whoever
                            // reads this key back must decode it with the same class.
                            val adapter =
                                localStorage.moshi.adapter(ListPlayerResponse::class.java)
                            val jsonCurrent = adapter.toJson(res.player)
                            putString(ApiEndpoints.playerKey(), jsonCurrent)
                        }
                    }
                }

                localStorage.sharedPreferences.edit(commit = false) {
                    // This uses the same type branching as the player block, with the downloader
                    // key and the DownloaderResponse adapter for non-primitive values.
                    when (val value: Any? = res.downloader) {
                        is Int -> putInt(ApiEndpoints.downloaderKey(), value)
                        is String -> putString(ApiEndpoints.downloaderKey(), value)
                        is Float -> putFloat(ApiEndpoints.downloaderKey(), value)
                        is Long -> putLong(ApiEndpoints.downloaderKey(), value)
                        is Boolean -> putBoolean(ApiEndpoints.downloaderKey(), value)
                        else -> {
                            val adapter =
                                localStorage.moshi.adapter(DownloaderResponse::class.java)
                            val jsonCurrent = adapter.toJson(res.downloader)
                            putString(ApiEndpoints.downloaderKey(), jsonCurrent)
                        }
                    }
                }

                localStorage.sharedPreferences.edit(commit = false) {
                    // This uses the same type branching again, with the contact key and the
                    // ContactLinkResponse adapter for non-primitive values.
                    when (val value: Any? = res.contactLink) {
                        is Int -> putInt(ApiEndpoints.contactKey(), value)
                        is String -> putString(ApiEndpoints.contactKey(), value)
                        is Float -> putFloat(ApiEndpoints.contactKey(), value)
                        is Long -> putLong(ApiEndpoints.contactKey(), value)
                        is Boolean -> putBoolean(ApiEndpoints.contactKey(), value)
                        else -> {
                            val adapter =
                                localStorage.moshi.adapter(ContactLinkResponse::class.java)
                            val jsonCurrent = adapter.toJson(res.contactLink)
                            putString(ApiEndpoints.contactKey(), jsonCurrent)
                        }
                    }
                }

                // The raw intSetting goes through ApiEndpoints.parseInt and is saved on its own
                // under intKey, separately from the three preference edits above.
                ApiEndpoints.parseInt(res.intSetting).let { localStorage.saveSettingIndividual(ApiEndpoints.intKey(), it) }

                // The response object is returned as received; caching does not alter it.
                Resource.ResourceSuccess(res)
            }
        }
    }

    override suspend fun getVersionSettings(): Resource<VersionSettingsResponse> {
        return DataUtils.handleApi {
            // A missing key yields the default empty string, which the cast to String accepts.
            val versionCode = localStorage.sharedPreferences.getString(
                ApiEndpoints.versionKey(), ""
            ) as String

            // A blank stored version, such as "" or "  ", falls back to the fixed versionUrl.
            // Otherwise the stored text, for example "12", is substituted into versionUrlFormat.
            if (versionCode.isNotBlank()) {
                textApi.getVersionSettings(
                    String.format(ApiEndpoints.versionUrlFormat(), versionCode)
                ).let {
                    Resource.ResourceSuccess(it)
                }
            } else {
                textApi.getVersionSettings(ApiEndpoints.versionUrl()).let {
                    Resource.ResourceSuccess(it)
                }
            }
        }
    }

    /** Stores when the latest version was last checked. */
    override fun updateLastChecked() =
        localStorage.sharedPreferences.edit { putLong("last_checked", System.currentTimeMillis()) }
}
