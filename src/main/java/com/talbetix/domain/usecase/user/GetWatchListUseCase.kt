/*
 * Loads one page of the user's watch list for a media type and maps the response page into domain
 * movies.
 */
package com.talbetix.domain.usecase.user

import com.talbetix.data.model.response.MovieResponse
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import java.util.Locale
import mapper.MovieMapper
import mapper.MoviePageMapper
import model.WatchListPage
import repository.UserRepository
import util.mapResource

class GetWatchListUseCase(
    private val userRepository: UserRepository,
    private val moviePageMapper: MoviePageMapper<MovieResponse, Movie, MovieMapper>
) {
    /**
     * The repository gets the lowercase form of MediaType.value, and that lowercasing follows the
     * device's default locale.
     */
    suspend fun getWatchList(type: MediaType, page: Int): Result<WatchListPage<Movie>> =
        userRepository.getWatchList(type.value.lowercase(Locale.getDefault()), page)
            .mapResource(mapper = moviePageMapper)
}
