/*
 * Records a watched movie in the local history. It builds a HistoryItem from the movie's id, its
 * name, its response form from MovieMapper and the current time, and returns only success or
 * failure.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import com.talbetix.domain.util.toResult
import entity.HistoryItem
import mapper.MovieMapper
import repository.MovieRepository

class AddToHistoryUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper
) {
    suspend operator fun invoke(movie: Movie): Result<Unit> = movieRepository.addToHistory(
        HistoryItem(movie.id, movie.name, movieMapper.toResponse(movie), System.currentTimeMillis())
    ).toResult()
}
