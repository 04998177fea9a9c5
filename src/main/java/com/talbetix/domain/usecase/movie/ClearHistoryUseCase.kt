/*
 * Clears watch history and reports success; any exception thrown by clearHistory propagates to the
 * caller.
 */
package com.talbetix.domain.usecase.movie

import repository.MovieRepository

class ClearHistoryUseCase(
    private val movieRepository: MovieRepository
) {
    suspend operator fun invoke(): Result<Unit> {
        movieRepository.clearHistory()
        return Result.success(Unit)
    }
}
