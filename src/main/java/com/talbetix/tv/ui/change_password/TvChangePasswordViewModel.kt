/*
 * savePassword checks the confirmation, calls the use case, and reports success through
 * passwordChanged or hands failures to handleError.
 */
package com.talbetix.tv.ui.change_password

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.usecase.user.ChangePasswordUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TvChangePasswordViewModel(private val changePasswordUseCase: ChangePasswordUseCase) :
    BaseViewModel() {
    /**
     * Starts at false and is set only to true, on success; the fragment reacts to that value.
     */
    val passwordChanged = MutableStateFlow(false)

    fun savePassword(currentPassword: String, newPassword: String, cfPassword: String) {
        viewModelScope.launch {
            // The new password has to match its confirmation
            if (newPassword != cfPassword) return@launch
            // A mismatch returns quietly, without calling the use case or handleError.
            changePasswordUseCase.changePassword(currentPassword, newPassword).onSuccess {
                passwordChanged.value = true
            }.onFailure {
                handleError(it)
            }
        }
    }
}
