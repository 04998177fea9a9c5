/*
 * Loads a movie's detail and, for a logged-in user, sets whether it is in the watchlist. Any
 * mapping or repository failure is returned unchanged, so only a successful movie reaches the
 * login check.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import mapper.MovieMapper
import repository.MovieRepository
import repository.UserRepository
import resource.Resource
import util.mapResource

class GetMovieDetailUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper,
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(movieId: Long): Result<Movie> {
        val movieResult = movieRepository.getMovieDetail(movieId).mapResource(movieMapper)
        if (movieResult.isFailure) return movieResult
        return movieResult.getOrThrow().run {
            if (!userRepository.isLoggedIn()) {
                Result.success(this)
            } else {
                // A watchlist error or a null id list counts as not in the watchlist, so the
                // detail still loads successfully.
                inWatchList = when (val res = userRepository.inWatchlist(listOf(id))) {
                    is Resource.ResourceSuccess -> res.data.ids.orEmpty().contains(id)
                    is Resource.ResourceError -> false
                }
                Result.success(this)
            }
        }
    }
}
