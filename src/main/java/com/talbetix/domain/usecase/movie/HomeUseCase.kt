/*
 * Loads the home data and turns it into HomeRow items with HomeMapper.mapList, returned as a
 * Result.
 */
package com.talbetix.domain.usecase.movie

import mapper.HomeMapper
import model.HomeRow
import repository.MovieRepository
import util.mapResource

class HomeUseCase(
    private val movieRepository: MovieRepository,
    private val homeMapper: HomeMapper
) {
    suspend operator fun invoke(): Result<List<HomeRow>> =
        movieRepository.getHomeData().mapResource(homeMapper::mapList)
}
