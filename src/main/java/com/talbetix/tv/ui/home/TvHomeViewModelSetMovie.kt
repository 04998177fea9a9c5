/*
 * Publishes a selected movie as a home event at once, then its fetched detail.
 */
package com.talbetix.tv.ui.home

import com.talbetix.domain.model.Movie
import com.talbetix.tv.ui.home.TvHomeViewModel.HomeEvent
import kotlinx.coroutines.delay

internal suspend fun TvHomeViewModel.setMovie(
    showLoading: Boolean,
    movie: Movie
) {
    if (showLoading) {
        // A cancelled job stops here, so a newer selection within 400 ms emits nothing for this
        // one.
        delay(400L)
    }
    movie.run {
        _eventState.value = HomeEvent.Update(this)
        getMovieDetailUseCase(id).onSuccess {
            _eventState.value = HomeEvent.UpdateMovieDetail(it)
        }
    }
}
