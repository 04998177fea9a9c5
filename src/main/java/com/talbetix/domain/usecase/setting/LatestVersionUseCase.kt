/*
 * Fetches and maps the version settings, and when isInit is true it then records a last-checked
 * update.
 */
package com.talbetix.domain.usecase.setting

import com.talbetix.domain.model.LatestVersion
import mapper.LatestVersionMapper
import repository.SettingRepository
import util.mapResource

class LatestVersionUseCase(
    private val settingRepository: SettingRepository,
    private val mapper: LatestVersionMapper
) {
    suspend fun getLatestVersion(isInit: Boolean): Result<LatestVersion> {
        val result = settingRepository.getVersionSettings().mapResource(mapper)
        // This runs after the fetch, so it also happens when the mapped result is a failure.
        if (isInit) settingRepository.updateLastChecked()
        return result
    }
}
