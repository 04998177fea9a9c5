/*
 * Sends playback progress to the repository for a logged-in user and turns the outcome into a
 * Result. It first converts optional movie details into a MovieResponse. Skipped cases return
 * success without calling the repository.
 */
package com.talbetix.domain.usecase.movie

import com.talbetix.data.model.response.MovieResponse
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.util.toResult
import model.ContinueWatchParams
import repository.MovieRepository
import repository.UserRepository

class ContinueWatchUseCase(
    private val movieRepository: MovieRepository,
    private val userRepository: UserRepository
) {
    suspend operator fun invoke(params: ContinueWatchParams): Result<Unit> {
        // Guests get success with no request, so callers need not check login themselves.
        if (!userRepository.isLoggedIn()) {
            return Result.success(Unit)
        }

        // Any negative id or position is dropped silently: position -1 returns success, while 0
        // still goes through.
        if (params.position < 0 || params.episodeId < 0 || params.movieId < 0) {
            return Result.success(Unit)
        }

        // Stays null when params.movie is null. TV_SERIES maps to hasEpisodes 1 and any other type
        // to 0; isUpcoming maps true/false to 1/0.
        val movie = params.movie?.let {
            MovieResponse(
                id = it.id,
                name = it.name,
                posterUrl = it.posterUrl,
                thumbnailUrl = it.thumbnailUrl,
                hasEpisodes = if (it.type == MediaType.TV_SERIES) 1 else 0,
                isUpcoming = if (it.isUpcoming) 1 else 0,
                trailerYoutubeId = it.trailerYoutubeId,
                year = it.year
            )
        }

        return movieRepository.continueWatch(
            params.movieId,
            params.episodeId,
            params.season,
            params.duration,
            params.episode,
            params.position,
            params.percent,
            movie
        ).toResult()
    }
}
