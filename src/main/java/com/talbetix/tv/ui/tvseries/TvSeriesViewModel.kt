/*
 * Loads TV series rows for every PageType once at creation and tracks the movie currently focused.
 * tvSeriesState receives the whole list of rows in one assignment, after every page request has
 * finished. movieDetailState moves from Idle to Update with the movie passed in, then to
 * UpdateMovieDetail when its detail arrives.
 */
package com.talbetix.tv.ui.tvseries

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.type.PageType
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.domain.usecase.movie.GetMoviesUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.UiEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TvSeriesViewModel(
    private val getMoviesUseCase: GetMoviesUseCase,
    private val getMovieDetailUseCase: GetMovieDetailUseCase
) : BaseViewModel() {

    /**
     * Update carries the movie as passed to setMovie, while UpdateMovieDetail carries the one
     * fetched by its id.
     */
    sealed class UiAction {
        object Idle : UiAction()
        data class Update(val movie: Movie) : UiAction()
        data class UpdateMovieDetail(val movie: Movie) : UiAction()
    }

    val tvSeriesState = MutableStateFlow<List<Pair<PageType, List<Movie>>>>(listOf())
    val movieDetailState = MutableStateFlow<UiAction>(UiAction.Idle)

    /**
     * The setMovie coroutine that may still be running; the next call cancels it.
     */
    private var fetchJob: Job? = null

    init {
        launchVM(showLoading = true) {
            val list = mutableListOf<Pair<PageType, List<Movie>>>()
            // Page types are fetched one after another, each as page 1 with a limit of 30. A
            // failed type is simply left out, so the rows keep PageType order minus any failures.
            PageType.values().forEach { pageType ->
                getMoviesUseCase(
                    mediaType = MediaType.TV_SERIES,
                    pageType = pageType,
                    page = 1,
                    limit = 30
                ).onSuccess {
                    list.add(pageType to it.movies)
                }
            }
            // Sent only when every page type failed; the empty list is still published below.
            if (list.isEmpty()) {
                sendUiEvent(UiEvent.Message(""))
            }
            tvSeriesState.value = list
        }
    }

    fun setMovie(delay: Boolean, movie: Movie) {
        // Cancelling the previous job means that of several quick calls only the last gets
        // through. For example, three calls within 400 ms with delay true produce a single Update.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            if (delay) delay(400)
            // Update is set before the detail request, so the movie as passed is shown at once; if
            // the detail request fails, state stays at Update.
            movieDetailState.value = UiAction.Update(movie)
            getMovieDetailUseCase(movie.id).onSuccess { movieDetail ->
                movieDetailState.value = UiAction.UpdateMovieDetail(movieDetail)
            }
        }
    }
}
