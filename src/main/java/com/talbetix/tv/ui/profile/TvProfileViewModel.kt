/*
 * Publishes the TV profile screen's state as a flow that starts at INIT; signOut moves it to
 * SIGN_OUT only when logout succeeds, and any failure goes to handleError instead.
 */
package com.talbetix.tv.ui.profile

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.usecase.user.LogoutUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import state.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TvProfileViewModel(
    private val logoutUseCase: LogoutUseCase
) : BaseViewModel() {

    private val _state = MutableStateFlow(UiState(ProfileState.INIT))
    val state get() = _state

    /**
     * Plain mutable field, not part of the state flow, so changing the tab emits nothing to
     * observers.
     */
    var tab: ProfileTab = ProfileTab.MANAGE_PROFILE

    fun signOut() {
        viewModelScope.launch {
            logoutUseCase().onSuccess {
                _state.value = UiState(ProfileState.SIGN_OUT)
            }.onFailure {
                handleError(it)
            }
        }
    }

    enum class ProfileState {
        INIT,
        SIGN_OUT
    }

    enum class ProfileTab {
        MANAGE_PROFILE,
        CHANGE_PASSWORD
    }
}
