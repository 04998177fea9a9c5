/*
 * Loads the full watch history once at construction and exposes it as a nullable list: null means
 * not loaded yet, and an empty list means nothing was found or the history was cleared. A separate
 * detail flow follows the currently selected movie. Each setMovie call cancels the previous
 * selection job, publishes the movie it was given, then replaces it with the fetched detail.
 * Clearing history publishes an empty list without showing loading.
 */
package com.talbetix.tv.ui.history

import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.HistoryPageType
import com.talbetix.domain.usecase.movie.ClearHistoryUseCase
import com.talbetix.domain.usecase.movie.GetHistoryUseCase
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TvHistoryViewModel(
    private val getHistoryUseCase: GetHistoryUseCase,
    private val clearHistoryUseCase: ClearHistoryUseCase,
    private val getMovieDetailUseCase: GetMovieDetailUseCase
): BaseViewModel() {

    private val _history = MutableStateFlow<List<Movie>?>(null)
    val history = _history.asStateFlow()

    private val _movieDetailState = MutableStateFlow<MovieDetailState>(MovieDetailState.Idle)

    private var job: Job? = null

    init {
        getHistory()
    }

    private fun getHistory() {
        launchVM(showLoading = true) {
            getHistoryUseCase(HistoryPageType.ALL).onSuccess {
                // short pause before an empty list is published
                if (it.isEmpty()) delay(1000)
                _history.value = it
            }.onFailure {
                handleError(it)
            }
        }
    }

    fun clearHistory() {
        launchVM(showLoading = false) {
            clearHistoryUseCase.invoke()
            _history.value = emptyList()
        }
    }

    fun setMovie(delay: Boolean, movie: Movie) {
        // Cancelling first stops a slower earlier request from overwriting the state of a later
        // selection.
        job?.cancel()
        job = launchVM(showLoading = delay) {
            // Each new call cancels the previous job, so during rapid calls only the movie whose
            // 400 ms wait completes gets published.
            if (delay) delay(400)
            _movieDetailState.value = MovieDetailState.Update(movie = movie)
            // On failure the state stays at Update with the movie passed in.
            getMovieDetailUseCase.invoke(movie.id).onSuccess {
                _movieDetailState.value = MovieDetailState.UpdateMovieDetail(movie = it)
            }
        }
    }

    val movieDetailState: StateFlow<MovieDetailState> get() = _movieDetailState

    sealed class MovieDetailState {
        object Idle: MovieDetailState()
        data class Update(val movie: Movie): MovieDetailState()
        data class UpdateMovieDetail(val movie: Movie): MovieDetailState()
    }
}
