/*
 * Loads the top-search movies and maps their items into Movie values with MovieMapper, returned as
 * a Result.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import mapper.MovieMapper
import repository.MovieRepository
import util.mapResource

class TopSearchUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper
) {
    suspend operator fun invoke(): Result<List<Movie>> =
        movieRepository.getTopSearch().mapResource { movieMapper.mapList(it.items) }
}
