/*
 * Decides where the splash screen leads by publishing a SplashState in state, which starts at INIT
 * and changes only inside check(). check() starts two coroutines side by side. The first asks for
 * the latest version, then the login state, then the first-run flag, and stops at the first answer
 * that settles the route. The second fills username and password from saved credentials. Nothing
 * orders the two against each other, so the fields may still be empty when state changes.
 */
package com.talbetix.tv.ui.splash

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.model.LatestVersion
import com.talbetix.domain.usecase.setting.LatestVersionUseCase
import com.talbetix.domain.usecase.user.CheckFirstRunUseCase
import com.talbetix.domain.usecase.user.GetUserInfoUseCase
import com.talbetix.tv.R
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.utils.isNetworkError
import credentials.SavedCredentials
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import logging.ErrorLogger
import auth.CheckLoginUseCase
import state.UiState

class TvSplashViewModel(
    private val checkFirstRunUseCase: CheckFirstRunUseCase,
    private val checkLoginUseCase: CheckLoginUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val latestVersionUseCase: LatestVersionUseCase,
    private val savedCredentials: SavedCredentials
) : BaseViewModel() {

    enum class SplashState {
        INIT,
        GO_TO_WELCOME,
        GO_TO_HOME,
        OPEN_UPDATE,
        COMMON_ERROR
    }

    /**
     * Always wraps a SplashState; it stays INIT until check() picks a route or the version request
     * fails with a no-internet message.
     */
    val state = MutableStateFlow(UiState(SplashState.INIT))

    /**
     * Holds the version that passed the update check, so the update screen can read it once state
     * turns OPEN_UPDATE; until then it is LatestVersion(0).
     */
    var latestVersion = LatestVersion(0)
    var username = ""
    var password = ""

    fun check() {
        viewModelScope.launch {
            // A version code above 10 sends the user to the update screen and ends the whole
            // coroutine; a code of 10 or lower falls through to the login check.
            latestVersionUseCase
                .getLatestVersion(false)
                .onSuccess { version ->
                    if (version.versionCode > 10) {
                        latestVersion = version
                        state.value = UiState(SplashState.OPEN_UPDATE)
                        return@launch
                    }
                }
                .onFailure { exception ->
                    if (isNetworkError()) {
                        state.value = UiState(state = SplashState.COMMON_ERROR)
                    } else {
                        sendUiEvent(UiEvent.ResourceMessage(R.string.message_no_internet))
                    }
                    // Every failure of the version request is logged and ends the coroutine, so
                    // the login and first-run checks never run on that path.
                    ErrorLogger.instance.log(exception)
                    return@launch
                }
            // A logged-in user goes home right after the user info call, skipping both the pause
            // and the first-run check.
            if (checkLoginUseCase()) {
                getUserInfoUseCase.getUserInfo()
                state.value = UiState(SplashState.GO_TO_HOME)
                return@launch
            } else {
                // Only the logged-out path waits one second before checking first run.
                delay(1000)
            }
            // A failed first-run check is treated like "not first run"
            if (checkFirstRunUseCase.checkFirstRun().getOrNull() == true) {
                state.value = UiState(SplashState.GO_TO_WELCOME)
            } else {
                state.value = UiState(SplashState.GO_TO_HOME)
            }
        }
        // Runs apart from the route check, filling the fields whenever savedCredentials.get()
        // finishes: first becomes username and second becomes password.
        viewModelScope.launch {
            val credentials = savedCredentials.get()
            username = credentials.first
            password = credentials.second
        }
    }
}
