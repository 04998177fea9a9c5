/*
 * Fetches a movie's episodes by id and turns the repository resource into a Result: a success is
 * mapped and reduced to its episode list, and an error becomes a failure with the same error.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.Episode
import mapper.EpisodeMapper
import repository.MovieRepository
import resource.Resource

class GetListEpisodeUseCase(
    private val movieRepository: MovieRepository,
    private val episodeMapper: EpisodeMapper
) {
    suspend operator fun invoke(movieId: Long): Result<List<Episode>> {
        return when (val resource = movieRepository.getListEpisode(movieId)) {
            is Resource.ResourceSuccess -> {
                Result.success(episodeMapper.map(resource.data).episodes)
            }

            is Resource.ResourceError -> Result.failure(resource.error)
        }
    }
}
