/*
 * Loads the user's watch list once when the view model is created and tracks which title is
 * currently focused. Startup fetches the first page of movies and then of series, keeps only the
 * groups that have titles, and publishes the result to watchListState. setMovie first publishes
 * the bare movie to uiState, then its fetched detail, and cancels any earlier selection still
 * pending.
 */
package com.talbetix.tv.ui.mylist

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.domain.usecase.user.GetWatchListUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.UiEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TvMyListViewModel(
    private val watchListUseCase: GetWatchListUseCase,
    private val getMovieDetailUseCase: GetMovieDetailUseCase
) : BaseViewModel() {

    val watchListState = MutableStateFlow<List<Pair<MediaType, List<Movie>>>?>(null)

    val uiState = MutableStateFlow<UiState>(UiState.Idle)

    private var job: Job? = null

    init {
        launchVM(true) {
            val resList = mutableListOf<Pair<MediaType, List<Movie>>>()
            // The two requests run one after the other, and a failed request is only skipped, so
            // series can still appear when the movie request fails.
            watchListUseCase.getWatchList(MediaType.MOVIE, 1).onSuccess { movies ->
                if (movies.movies.isNotEmpty()) {
                    resList += Pair(MediaType.MOVIE, movies.movies)
                }
            }
            watchListUseCase.getWatchList(MediaType.TV_SERIES, 1).onSuccess { movies ->
                if (movies.movies.isNotEmpty()) {
                    resList += Pair(MediaType.TV_SERIES, movies.movies)
                }
            }
            // When neither type yields titles, a message event is sent and the state becomes an
            // empty list, not null, so null only means not loaded yet.
            if (resList.isEmpty()) {
                sendUiEvent(UiEvent.Message(""))
            }
            watchListState.value = resList
        }
    }

    fun setMovie(withDelay: Boolean, movie: Movie) {
        // Only the latest selection should update the state
        job?.cancel()
        job = viewModelScope.launch {
            if (withDelay) {
                // Fast focus moves cancel the previous job during this wait, so superseded
                // selections never touch the state.
                delay(400)
            }
            // The basic movie shows at once, and UpdateMovieDetail replaces it only if the detail
            // fetch succeeds.
            uiState.value = UiState.Update(movie)

            getMovieDetailUseCase(movie.id).onSuccess { detail ->
                uiState.value = UiState.UpdateMovieDetail(detail)
            }
        }
    }

    sealed class UiState {
        object Idle : UiState()
        data class Update(val movie: Movie) : UiState()
        data class UpdateMovieDetail(val movie: Movie) : UiState()
    }
}
