/*
 * Lets callers invoke the object like a function to get one page of continue-watch movies from the
 * repository's remote call.
 */
package com.talbetix.domain.usecase.movie

import kotlin.Result

class GetListContinueWatchUseCase(
    private val movieRepository: MovieRepository
) {
    suspend operator fun invoke(
        params: GetListContinueWatchParams,
        page: Int,
        limit: Int
    ): Result<List<DetailMovie>> {
        // The repository's Result is returned unchanged; page and limit are passed on unchecked.
        return movieRepository.getListContinueWatchRemote(params, page, limit)
    }
}
