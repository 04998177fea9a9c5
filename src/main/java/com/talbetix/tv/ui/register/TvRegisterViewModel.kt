/*
 * Validates the TV sign-up form and reports the outcome through a state flow that starts at INIT.
 * register checks for any empty field first, then for mismatched passwords, and calls the use case
 * only if both checks pass. Each failed check sets its own state and stops with no use-case call,
 * and a field holding only spaces counts as filled because the check uses isEmpty.
 */
package com.talbetix.tv.ui.register

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.usecase.user.RegisterUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import state.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TvRegisterViewModel(
    private val registerUseCase: RegisterUseCase
) : BaseViewModel() {

    private val _state = MutableStateFlow(UiState(RegisterState.INIT))
    val state get() = _state

    fun register(name: String, email: String, password: String, confirmPassword: String) {
        viewModelScope.launch {
            // Input is validated inside the coroutine before the use case is called
            if (name.isEmpty() || email.isEmpty() || password.isEmpty() || confirmPassword.isEmpty()) {
                _state.value = UiState(RegisterState.EMPTY)
                return@launch
            }
            if (password != confirmPassword) {
                _state.value = UiState(RegisterState.PASSWORD_NOT_MATCH)
                return@launch
            }

            // The use case takes email before name, which differs from this method's parameter
            // order, and confirmPassword is not passed on.
            registerUseCase(
                email,
                name,
                password
            ).onSuccess {
                _state.value = UiState(RegisterState.SUCCESSFUL)
            }.onFailure {
                handleError(it)
            }
        }
    }

    enum class RegisterState {
        INIT,
        EMPTY,
        PASSWORD_NOT_MATCH,
        SUCCESSFUL
    }
}
