/*
 * Logs in with a username and password through the repository and maps the response with
 * LoginMapper into a RegisterResult inside a Result.
 */
package com.talbetix.domain.usecase.user

import mapper.LoginMapper
import model.RegisterResult
import repository.UserRepository
import util.mapResource

class LoginUseCase(
    private val userRepository: UserRepository,
    private val mapper: LoginMapper
) {
    suspend fun login(
        username: String,
        password: String
    ): Result<RegisterResult> {
        return userRepository.login(username, password)
            .mapResource(mapper)
    }
}
