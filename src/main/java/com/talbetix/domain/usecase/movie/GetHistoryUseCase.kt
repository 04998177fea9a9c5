/*
 * Reads the history and turns each item into a Movie. An item with a stored movie goes through
 * MovieMapper, and any other item becomes a bare Movie from its movieId and name, with the other
 * fields at their defaults.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.HistoryPageType
import mapper.MovieMapper
import repository.MovieRepository
import util.mapResource

class GetHistoryUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper
) {
    /** ALL reads the plain history page (no keyword). */
    suspend operator fun invoke(type: HistoryPageType): Result<List<Movie>> =
        movieRepository.getHistory(null).mapResource { items ->
            items.map { it.movie?.let(movieMapper::map) ?: Movie(it.movieId, it.name) }
        }
}
