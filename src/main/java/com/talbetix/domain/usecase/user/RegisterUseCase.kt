package com.talbetix.domain.usecase.user

import com.talbetix.data.mapper.LoginMapper
import com.talbetix.domain.repository.UserRepository
import com.talbetix.domain.util.toResult

class RegisterUseCase(
    private val userRepository: UserRepository,
    private val mapper: LoginMapper
) {
    /**
     * Null fields go to the repository unchecked, and the mapper converts the response into the
     * result value.
     */
    suspend operator fun invoke(username: String?, email: String?, password: String?) =
        userRepository.register(
            username = username,
            email = email,
            password = password
        ).toResult(mapper)
}
