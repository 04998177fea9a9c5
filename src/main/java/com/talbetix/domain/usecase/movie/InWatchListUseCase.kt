/*
 * Asks which of the given ids are in the user's watchlist; a null id list on success becomes an
 * empty list, and an error becomes a failure.
 */
package com.talbetix.domain.usecase.movie

import repository.UserRepository
import resource.Resource

class InWatchListUseCase(
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(ids: List<Long>): Result<List<Long>> {
        return when (val res = userRepository.inWatchlist(ids)) {
            is Resource.ResourceError -> Result.failure(res.error)
            is Resource.ResourceSuccess -> Result.success(res.data.ids ?: emptyList())
        }
    }
}
