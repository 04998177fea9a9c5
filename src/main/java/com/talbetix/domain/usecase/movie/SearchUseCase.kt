/*
 * Runs a movie search through the repository and turns its Resource outcome into a Kotlin Result,
 * mapping the returned items into domain movies when it succeeds.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import mapper.MovieMapper
import model.MoviePage
import repository.MovieRepository
import resource.Resource

class SearchUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper
) {
    suspend fun search(query: String, page: Int, perPage: Int): Result<MoviePage<Movie>> =
        when (val res = movieRepository.search(query, page, perPage)) {
            is Resource.ResourceError -> Result.failure(res.error)
            is Resource.ResourceSuccess -> {
                val moviePage = movieMapper.mapList(res.data.items)
                // The page and perPage in the returned page are the caller's own arguments, not
                // values read from the response; only its items are used.
                Result.success(
                    MoviePage(
                        page = page,
                        perPage = perPage,
                        movies = moviePage
                    )
                )
            }
        }
}
