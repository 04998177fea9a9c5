package com.talbetix.tv.ui.contact

import com.talbetix.data.model.response.ContactLinkResponse
import com.talbetix.domain.usecase.setting.IpInfoUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import endpoint.ApiEndpoints
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import storage.AppPreferences

/**
 * The contact link that SettingRepositoryImpl caches; shown at once, then again after IpInfoUseCase
 * has refreshed the settings (at most once a day).
 */
class TvContactViewModel(
    private val ipInfoUseCase: IpInfoUseCase,
    private val preferences: AppPreferences
) : BaseViewModel() {

    private val _qrContent = MutableStateFlow(cachedLink())
    val qrContent = _qrContent.asStateFlow()

    init {
        launchVM {
            ipInfoUseCase(false)
            _qrContent.value = cachedLink()
        }
    }

    private fun cachedLink(): String =
        preferences.sharedPreferences.getString(ApiEndpoints.contactKey(), null)?.let {
            runCatching { preferences.moshi.adapter(ContactLinkResponse::class.java).fromJson(it)?.url }.getOrNull()
        } ?: ""
}
