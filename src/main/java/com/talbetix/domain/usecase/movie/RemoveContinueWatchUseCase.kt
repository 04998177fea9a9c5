/*
 * Removes a movie from the continue-watching list by id, converting the repository's response into
 * a Result with toResult.
 */
package com.talbetix.domain.usecase.movie

import repository.MovieRepository
import com.talbetix.domain.util.toResult

class RemoveContinueWatchUseCase(
    private val movieRepository: MovieRepository
) {
    suspend operator fun invoke(movieId: Long): Result<Unit> {
        return movieRepository.removeContinueWatch(movieId).toResult()
    }
}
