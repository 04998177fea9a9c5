/*
 * Logs in with a single code instead of credentials, mapping the repository's response through the
 * same LoginMapper type into a RegisterResult.
 */
package com.talbetix.domain.usecase.user

import mapper.LoginMapper
import model.RegisterResult
import repository.UserRepository
import util.mapResource

class LoginWithCodeUseCase(
    private val userRepository: UserRepository,
    private val mapper: LoginMapper
) {
    suspend fun loginWithCode(code: String): Result<RegisterResult> {
        return userRepository.loginWithCode(code)
            .mapResource(mapper)
    }
}
