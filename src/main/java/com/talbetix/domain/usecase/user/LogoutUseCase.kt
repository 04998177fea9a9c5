/*
 * Logs the user out through the user repository, then empties the continue-watching list.
 */
package com.talbetix.domain.usecase.user

import repository.MovieRepository
import repository.UserRepository
import com.talbetix.domain.util.toResult

class LogoutUseCase(
    private val movieRepository: MovieRepository,
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(): Result<Unit> {
        // onSuccess returns the same Result and runs its block only on success, so a failed logout
        // leaves the list untouched.
        return userRepository.logout().toResult().onSuccess {
            movieRepository.replaceContinueWatchList(emptyList())
        }
    }
}
