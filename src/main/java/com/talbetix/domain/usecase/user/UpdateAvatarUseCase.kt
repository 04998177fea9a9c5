/*
 * Sends a user id and an avatar to the repository's user-info update and converts the response
 * with toResult.
 */
package com.talbetix.domain.usecase.user

import repository.UserRepository
import com.talbetix.domain.util.toResult

class UpdateAvatarUseCase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(userId: Long?, avatar: String?) =
        userRepository.updateUserInfo(userId, avatar).toResult()
}
