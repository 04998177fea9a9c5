/*
 * Loads the current user's info from the repository and maps it with the user mapper into a
 * RegisterResult wrapped in a Result.
 */
package com.talbetix.domain.usecase.user

import mapper.UserMapper
import model.RegisterResult
import repository.UserRepository
import util.mapResource

class GetUserInfoUseCase(
    private val userRepository: UserRepository,
    private val userMapper: UserMapper
) {
    suspend fun getUserInfo(): Result<RegisterResult> =
        userRepository.getUserInfo().mapResource(userMapper)
}
