/*
 * Asks the repository whether this is the first run and converts the Resource outcome into a
 * Result, passing the error or the boolean through unchanged.
 */
package com.talbetix.domain.usecase.user

import repository.UserRepository
import resource.Resource

class CheckFirstRunUseCase(
    private val userRepository: UserRepository
) {
    suspend fun checkFirstRun(): Result<Boolean> = when (val res = userRepository.isFirstRun()) {
        is Resource.ResourceError -> Result.failure(res.error)
        is Resource.ResourceSuccess -> Result.success(res.data)
    }
}
