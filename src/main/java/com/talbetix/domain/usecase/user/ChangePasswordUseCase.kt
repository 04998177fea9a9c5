/*
 * Sends a password change to the user repository and converts its outcome into a Result through
 * toResult.
 */
package com.talbetix.domain.usecase.user

import repository.UserRepository
import com.talbetix.domain.util.toResult

class ChangePasswordUseCase(private val userRepository: UserRepository) {
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Unit> =
        userRepository.changePassword(oldPassword, newPassword).toResult()
}
