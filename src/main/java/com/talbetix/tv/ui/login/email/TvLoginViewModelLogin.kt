/*
 * Sends the email as the username to the login use case. On success it sets LOGIN_SUCCESS, and on
 * failure it passes the exception to handleError.
 */
package com.talbetix.tv.ui.login.email

import state.UiState

internal suspend fun TvLoginViewModel.login(email: String, password: String) {
    loginUseCase.login(
        username = email,
        password = password
    ).run {
        onSuccess {
            loginState.value = UiState(TvLoginViewModel.LoginState.LOGIN_SUCCESS)
        }
        exceptionOrNull()?.also { handleError(it) }
    }
}
