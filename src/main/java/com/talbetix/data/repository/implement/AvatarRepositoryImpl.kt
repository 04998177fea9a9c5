/*
 * Fetches the avatar list from the server whose base URL comes from stored settings, and returns
 * it wrapped as a successful Resource inside DataUtils.handleApi.
 */
package com.talbetix.data.repository.implement

import storage.StoredSettings
import api.ApiService
import endpoint.ApiEndpoints
import com.talbetix.data.model.response.ListAvatarsResponse
import com.talbetix.data.utils.DataUtils
import repository.AvatarRepository
import resource.Resource
import storage.AppPreferences

class AvatarRepositoryImpl(
    private val apiService: ApiService,
    private val localStorage: AppPreferences
) : AvatarRepository {
    override suspend fun getAvatars(): Resource<ListAvatarsResponse> {
        return DataUtils.handleApi {
            // The base URL is read on every call, so a changed stored value applies to the next
            // request without rebuilding the repository.
            val baseUrl = StoredSettings.baseUrl(localStorage)
            apiService.getAvatars(url = baseUrl + ApiEndpoints.avatarsPath()).let {
                Resource.ResourceSuccess(it)
            }
        }
    }
}
