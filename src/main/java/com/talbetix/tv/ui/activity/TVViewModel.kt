/*
 * Runs the TV activity's startup work and records network state changes. On creation it starts
 * separate launchVM blocks for several jobs: refreshing stored settings from Firebase Remote
 * Config, tagging Crashlytics reports, checking for a newer app version, loading the session and
 * storing a version name. The version check is the only job that writes _uiState, which the UI can
 * observe for Update or Loading events. updateNetwork can be called at any time; it debounces
 * changes and writes the latest state to a private file.
 */
package com.talbetix.tv.ui.activity

import android.app.Application
import android.content.Context.MODE_PRIVATE
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.talbetix.domain.model.LatestVersion
import com.talbetix.domain.usecase.setting.LatestVersionUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.utils.isOffline
import common.Event
import config.AppKeys
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import usecase.FbLogUseCase
import usecase.LadUseCase
import usecase.NetCacheUseCase
import usecase.RemoteConfigUseCase
import usecase.SessionUseCase
import usecase.VersionNameUseCase

class TVViewModel(
    private val latestVersionUseCase: LatestVersionUseCase,
    private val sessionUseCase: SessionUseCase,
    private val versionNameUseCase: VersionNameUseCase,
    private val remoteConfigUseCase: RemoteConfigUseCase,
    private val ladUseCase: LadUseCase,
    private val application: Application,
    netCacheUseCase: NetCacheUseCase,
    fbLogUseCase: FbLogUseCase
) : BaseViewModel() {

    /**
     * Starts as Idle; each new state is wrapped in a fresh Event.
     */
    val _uiState = MutableStateFlow<Event<UiState>>(Event(UiState.Idle))

    /**
     * Stays empty until the session job in init finishes, so early readers see "".
     */
    var sessionId = ""
    var sessionStart = ""

    private val fileName = AppKeys.networkFileName()
    private val remoteConfigKeys = Triple(AppKeys.logKey(), AppKeys.logFormat(), AppKeys.logExtra())
    /**
     * Starts at -1 so the first real state is never treated as a repeat.
     */
    private var networkState = -1
    private var networkJob: Job? = null

    init {
        launchVM(false) {
            val config = FirebaseRemoteConfig.getInstance()
            config.fetchAndActivate()
                .await()
                .also { success ->
                    if (success) {
                        // The stored settings hold the keys whose values are refreshed from Remote Config
                        val cache = remoteConfigUseCase(Triple("", "", -1L), false)
                        val newSettings = Triple(
                            first = config.getString(cache.first),
                            second = config.getString(cache.second),
                            third = config.getLong(cache.third as String)
                        )
                        remoteConfigUseCase(newSettings, true)

                        // The inner call returns the stored Remote Config key, and the value read
                        // under that key is then saved.
                        ladUseCase(config.getString(ladUseCase("", false)), true)
                    }
                }
        }

        launchVM(false) {
            // The Crashlytics value is built by using the second key as a format string for the
            // device country, time zone name and current time in milliseconds.
            FirebaseCrashlytics.getInstance().setCustomKey(
                remoteConfigKeys.first,
                String.format(
                    remoteConfigKeys.second,
                    Locale.getDefault().country,
                    TimeZone.getDefault().displayName,
                    System.currentTimeMillis().toString()
                )
            )
        }

        launchVM(false) {
            latestVersionUseCase.getLatestVersion(true)
                .onSuccess {
                    if (it.versionCode > 10 && it.isEnabled) {
                        _uiState.value = Event(UiState.Update(it))
                    }
                }.onFailure {
                    // Loading is shown only when the failure happens offline, but every failure is
                    // recorded.
                    if (isOffline()) {
                        _uiState.value = Event(UiState.Loading)
                    }
                    FirebaseCrashlytics.getInstance().recordException(it)
                }
        }

        launchVM(false) {
            sessionUseCase()
                .also {
                    sessionId = it.first
                    sessionStart = it.second
                }
        }

        launchVM(false) {
            versionNameUseCase("1.0.8", 10)
        }
    }

    fun updateNetwork(state: Int) {
        // Repeated states are ignored, so the file is only written on a change.
        if (networkState == state) return
        networkState = state
        // Cancelling the pending job debounces bursts: states arriving within 200 ms replace each
        // other and only the last is written.
        networkJob?.cancel()
        networkJob = viewModelScope.launch(Dispatchers.IO) {
            delay(200)
            try {
                application.openFileOutput(fileName, MODE_PRIVATE).use {
                    // OutputStream.write(Int) stores only the low byte, so a state of 257 is
                    // written as 1; MODE_PRIVATE replaces any earlier content.
                    it.write(state)
                }
            } catch (e: Exception) {
            }
        }
    }

    sealed interface UiState {
        object Idle : UiState
        object Loading : UiState
        data class Update(val latestVersion: LatestVersion) : UiState
    }
}
