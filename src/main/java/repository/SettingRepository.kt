/*
 * Fetches all settings and the version settings as Resources, and records through
 * updateLastChecked that a version check happened.
 */
package repository

import com.talbetix.data.model.response.AllSettingsResponse
import com.talbetix.data.model.response.VersionSettingsResponse
import resource.Resource

interface SettingRepository {
    suspend fun getAllSettings(): Resource<AllSettingsResponse>
    suspend fun getVersionSettings(): Resource<VersionSettingsResponse>
    fun updateLastChecked()
}
