/*
 * Keeps the login screen's state in a flow that starts at INIT. onLogin runs the login extension
 * through launchVM, and that extension moves the state to LOGIN_SUCCESS.
 */
package com.talbetix.tv.ui.login.email

import state.UiState
import com.talbetix.domain.usecase.user.LoginUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class TvLoginViewModel(
    val loginUseCase: LoginUseCase
) : BaseViewModel() {

    val loginState = MutableStateFlow(UiState(LoginState.INIT))

    fun onLogin(email: String, password: String) = launchVM(true) { login(email, password) }

    enum class LoginState {
        INIT,
        LOGIN_SUCCESS
    }
}
