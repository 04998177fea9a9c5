/*
 * Fetches one page of movies for a media type, and the page type picks which of three repository
 * calls to make. Each call gets the media type's value with the same page and limit. A success
 * wraps the mapped items in a MoviePage, and an error becomes a failed Result.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.type.PageType
import mapper.MovieMapper
import model.MoviePage
import repository.MovieRepository
import resource.Resource

class GetMoviesUseCase(
    private val movieRepository: MovieRepository,
    private val movieMapper: MovieMapper
) {
    suspend operator fun invoke(
        mediaType: MediaType,
        pageType: PageType,
        page: Int,
        limit: Int
    ): Result<MoviePage<Movie>> {
        return when (
            val res = when (pageType) {
                PageType.POPULAR -> movieRepository.getPopular(mediaType.value, page, limit)
                PageType.TOP_RATED -> movieRepository.getTrending(mediaType.value, page, limit)
                PageType.NEW_MOVIES -> movieRepository.getNewest(mediaType.value, page, limit)
            }
        ) {
            is Resource.ResourceError -> Result.failure(res.error)
            is Resource.ResourceSuccess -> {
                // The page and perPage fields repeat the caller's arguments rather than coming
                // from the response, so an empty items list still gives a successful page.
                Result.success(
                    MoviePage(
                        page = page,
                        perPage = limit,
                        movies = movieMapper.mapList(res.data.items)
                    )
                )
            }
        }
    }
}
