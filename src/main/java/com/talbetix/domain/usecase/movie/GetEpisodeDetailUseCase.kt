package com.talbetix.domain.usecase.movie

import com.talbetix.domain.model.EpisodeSource
import mapper.EpisodeDetailMapper
import repository.MovieRepository
import resource.Resource

class GetEpisodeDetailUseCase(
    private val movieRepository: MovieRepository,
    private val episodeDetailMapper: EpisodeDetailMapper
) {
    /**
     * Maps the repository data to an EpisodeSource. A Resource.ResourceError becomes a failure carrying
     * its exception unchanged.
     */
    suspend operator fun invoke(episodeId: Long): Result<EpisodeSource> =
        when (val resource = movieRepository.getEpisodeDetail(episodeId)) {
            is Resource.ResourceSuccess -> Result.success(
                episodeDetailMapper.map(
                    resource.data
                )
            )

            is Resource.ResourceError -> Result.failure(resource.error)
        }
}
