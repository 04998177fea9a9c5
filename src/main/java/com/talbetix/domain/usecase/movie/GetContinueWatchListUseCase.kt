/*
 * Builds the continue-watching list from either the local store or the remote source, and wraps it
 * with the same Shortcut in both cases. On the remote path, the fetched data replaces the local
 * copy before it is mapped. Errors from either source become Result.failure carrying the
 * resource's own exception.
 */
package com.talbetix.domain.usecase.movie

import endpoint.ApiEndpoints
import com.talbetix.domain.model.Shortcut
import mapper.ContinueLocalWatchMapper
import mapper.ContinueWatchEntityMapper
import mapper.ContinueWatchMapper
import model.ContinueWatchResult
import repository.MovieRepository
import resource.Resource

class GetContinueWatchListUseCase(
    private val movieRepository: MovieRepository,
    private val continueWatchMapper: ContinueWatchMapper,
    private val continueLocalWatchMapper: ContinueLocalWatchMapper,
    private val continueWatchEntityMapper: ContinueWatchEntityMapper
) {

    /**
     * With local true only the local store is read; with false the remote list is fetched and
     * written back locally.
     */
    suspend operator fun invoke(local: Boolean): Result<ContinueWatchResult.Success> {
        return if (local) {
            when (val resource = movieRepository.getLocalContinueWatchList()) {
                is Resource.ResourceError -> Result.failure(resource.error)
                is Resource.ResourceSuccess -> {
                    // Local data goes through continueLocalWatchMapper, while remote data below
                    // uses continueWatchMapper.
                    val movieList = continueLocalWatchMapper.mapList(resource.data)
                    Result.success(
                        ContinueWatchResult.Success(
                            Shortcut(
                                ApiEndpoints.cardLayoutId(),
                                ApiEndpoints.listLayoutId(),
                                4
                            ),
                            movieList
                        )
                    )
                }
            }
        } else {
            // A remote error returns before the cache write, so the existing local list stays
            // untouched.
            when (val resource = movieRepository.getContinueWatchList()) {
                is Resource.ResourceError -> Result.failure(resource.error)
                is Resource.ResourceSuccess -> {
                    // Cache the remote list locally before mapping it for display
                    movieRepository.replaceContinueWatchList(
                        continueWatchEntityMapper.mapList(resource.data)
                    )
                    // Runs only after replaceContinueWatchList returns; an exception from that
                    // write escapes invoke rather than becoming a failure.
                    val movieList = continueWatchMapper.mapList(resource.data)
                    Result.success(
                        ContinueWatchResult.Success(
                            Shortcut(
                                ApiEndpoints.cardLayoutId(),
                                ApiEndpoints.listLayoutId(),
                                4
                            ),
                            movieList
                        )
                    )
                }
            }
        }
    }
}
