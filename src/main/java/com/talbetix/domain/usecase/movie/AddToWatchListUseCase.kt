/*
 * Adds a movie to the watch list by its id alone, and the Result says only whether that worked.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import com.talbetix.domain.util.toResult
import repository.MovieRepository

class AddToWatchListUseCase(private val movieRepository: MovieRepository) {
    suspend operator fun invoke(movie: Movie): Result<Unit> = movieRepository.addToWatchList(movie.id).toResult()
}
