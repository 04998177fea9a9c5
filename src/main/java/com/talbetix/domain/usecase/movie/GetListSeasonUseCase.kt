/*
 * Loads a movie's seasons for a given media type, first reducing the media type to the numeric id
 * the repository takes. A successful resource is mapped and unwrapped to its season list; an error
 * resource becomes a failed Result carrying the same error.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Season
import com.talbetix.domain.type.MediaType
import mapper.SeasonMapper
import repository.MovieRepository
import resource.Resource

class GetListSeasonUseCase(
    private val movieRepository: MovieRepository,
    private val seasonMapper: SeasonMapper
) {
    suspend operator fun invoke(movieId: Long, type: MediaType): Result<List<Season>> {
        // The repository takes 1 for movies and 2 for every other media type
        val mediaTypeId = if (type == MediaType.MOVIE) 1 else 2
        return when (val resource = movieRepository.getListSeason(movieId, mediaTypeId)) {
            is Resource.ResourceSuccess -> {
                Result.success(seasonMapper.map(resource.data).seasons)
            }

            is Resource.ResourceError -> Result.failure(resource.error)
        }
    }
}
