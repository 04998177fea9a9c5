/*
 * Stores the code the user enters and submits it to the code-login use case, reporting the result
 * as a UiState that wraps a CodeLoginState. loginWithCode sends whatever value setCode last
 * stored, read when the coroutine runs.
 */
package com.talbetix.tv.ui.login.code

import state.UiState
import com.talbetix.common.exception.ApiException
import com.talbetix.domain.usecase.user.LoginWithCodeUseCase
import com.talbetix.tv.R
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.UiEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TvCodeLoginViewModel(
    private val loginWithCodeUseCase: LoginWithCodeUseCase
): BaseViewModel() {

    private val _code = MutableStateFlow("")
    val code: StateFlow<String> get() = _code.asStateFlow()

    fun setCode(value: String) {
        _code.value = value
    }

    private val _loginState = MutableStateFlow(UiState(CodeLoginState.INIT))
    val loginState: StateFlow<UiState<CodeLoginState>> get() = _loginState

    fun loginWithCode() {
        launchVM(showLoading = true) {
            loginWithCodeUseCase.loginWithCode(code.value).onSuccess {
                _loginState.value = UiState(CodeLoginState.LOGIN_SUCCESS)
            }.onFailure {
                // An ApiException moves the state to LOGIN_FAILED. Any other error leaves the
                // state unchanged and sends a one-off unknown-error message event instead.
                when(it) {
                    is ApiException -> _loginState.value = UiState(CodeLoginState.LOGIN_FAILED)
                    else -> sendUiEvent(UiEvent.ResourceMessage(R.string.msg_unknown_error))
                }
            }
        }
    }

    enum class CodeLoginState {
        INIT,
        LOGIN_SUCCESS,
        LOGIN_FAILED,
    }
}
