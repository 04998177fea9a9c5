package com.talbetix.domain.usecase.user

import com.talbetix.domain.repository.UserRepository
import com.talbetix.domain.util.toResult

class UpdateAvatarUseCase(
    private val userRepository: UserRepository
) {
    /**
     * Both arguments are passed on as given, nulls included.
     */
    suspend operator fun invoke(userId: Long?, avatar: String?) =
        userRepository.updateAvatar(userId, avatar).toResult()
}
