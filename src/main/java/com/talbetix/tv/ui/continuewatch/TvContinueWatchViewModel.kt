/*
 * Backs a TV continue-watching screen. On creation it loads the continue-watch list twice, first
 * with local = true and then with local = false, and exposes the entries through continueWatch.
 * Selecting a movie publishes that movie at once and then its fetched detail through movieDetail.
 * Each new selection cancels the previous detail job, so only the latest selection can still
 * change movieDetail.
 */
package com.talbetix.tv.ui.continuewatch

import com.talbetix.domain.model.Movie
import com.talbetix.domain.usecase.movie.GetContinueWatchListUseCase
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TvContinueWatchViewModel(
    private val continueWatchListUseCase: GetContinueWatchListUseCase,
    private val getMovieDetailUseCase: GetMovieDetailUseCase
) : BaseViewModel() {

    /**
     * Null until a load succeeds, so observers can tell a list that is not loaded yet from an
     * empty one.
     */
    private val continueWatchState = MutableStateFlow<List<Movie>?>(null)
    val continueWatch = continueWatchState.asStateFlow()

    private val movieDetailState = MutableStateFlow<ViewState>(ViewState.Empty)
    val movieDetail = movieDetailState.asStateFlow()

    private var detailJob: Job? = null
    private var continueWatchJob: Job? = null

    init {
        continueWatchJob?.cancel()

        continueWatchJob = launchVM(showLoading = true) {
            // A failure of the first request is ignored; only the second one reports errors
            continueWatchListUseCase(local = true).onSuccess {
                continueWatchState.value = it.entries
            }
            // Runs after the first request and overwrites its list, so when both succeed the
            // local = false result is the one kept.
            continueWatchListUseCase(local = false).onSuccess {
                continueWatchState.value = it.entries
            }.onFailure {
                handleError(it)
            }
        }
    }

    /**
     * With withDelay, nothing is published for 400 ms, so a quick series of selections cancels
     * each earlier one before it changes any state.
     */
    fun selectMovie(withDelay: Boolean, movie: Movie) {
        detailJob?.cancel()
        detailJob = launchVM { setMovie(withDelay, movie) }
    }

    private suspend fun setMovie(withDelay: Boolean, movie: Movie) {
        if (withDelay) {
            delay(400)
        }

        movieDetailState.value = ViewState.Update(movie)

        // If the detail request fails, movieDetail stays at Update with the passed-in movie, and
        // no error is reported.
        getMovieDetailUseCase(movie.id).onSuccess {
            movieDetailState.value = ViewState.UpdateMovieDetail(it)
        }
    }

    sealed class ViewState {
        object Empty : ViewState()
        data class Update(val movie: Movie) : ViewState()
        data class UpdateMovieDetail(val movie: Movie) : ViewState()
    }
}
