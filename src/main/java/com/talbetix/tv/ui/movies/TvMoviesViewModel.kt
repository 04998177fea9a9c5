/*
 * Loads rows of movies for each page type and tracks the detail of the currently selected movie.
 * init fetches page 1 (limit 30) for every PageType in turn and keeps only the rows that succeed.
 * setMovie first publishes the movie it was given, then replaces it with the fetched detail. Each
 * call cancels the previous selection's job.
 */
package com.talbetix.tv.ui.movies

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

class TvMoviesViewModel(
    private val moviesUseCase: GetMoviesUseCase,
    private val movieDetailUseCase: GetMovieDetailUseCase
) : BaseViewModel() {

    val movies = MutableStateFlow<List<Pair<PageType, List<Movie>>>?>(emptyList())
    val movieDetail = MutableStateFlow<MovieAction>(MovieAction.Idle)

    private var fetchJob: Job? = null

    init {
        launchVM(showLoading = true) {
            val list = mutableListOf<Pair<PageType, List<Movie>>>()

            // Calls run one after another in PageType.values() order, and a page type whose fetch
            // fails is dropped without an error.
            PageType.values().forEach { pageType ->
                moviesUseCase(
                    mediaType = MediaType.MOVIE,
                    pageType = pageType,
                    page = 1,
                    limit = 30
                ).onSuccess {
                    list.add(pageType to it.movies)
                }
            }
            // An error event is sent only when every page type failed; movies is still set, to an
            // empty list.
            if (list.isEmpty()) sendUiEvent(UiEvent.Error(""))
            movies.value = list
        }
    }

    fun setMovie(fromStart: Boolean, movie: Movie) {
        // Cancel the earlier selection's job so a slower detail fetch cannot overwrite a newer
        // movie.
        fetchJob?.cancel()
        fetchJob = launchVM {
            // If another selection arrives within these 400 ms, the cancel above stops this job
            // before it publishes anything.
            if (fromStart) delay(400)

            movieDetail.value = MovieAction.Update(movie)

            // If the detail fetch fails, movieDetail stays at Update(movie).
            movieDetailUseCase(movie.id)
                .onSuccess {
                    movieDetail.value = MovieAction.UpdateMovieDetail(it)
                }
        }
    }

    /**
     * Idle holds until the first selection, Update carries the movie passed in, and
     * UpdateMovieDetail carries the fetched detail.
     */
    sealed class MovieAction {
        object Idle : MovieAction()
        data class Update(val movie: Movie) : MovieAction()
        data class UpdateMovieDetail(
            val movie: Movie
        ) : MovieAction()
    }
}
