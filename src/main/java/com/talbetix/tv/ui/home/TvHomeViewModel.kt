/*
 * Holds the TV home screen's state as read-only StateFlows over mutable flows, which the extension
 * functions in this package also write, hence their internal visibility. On construction it loads
 * the home rows once. When the user is logged in, a continue-watch row is fetched in parallel and
 * placed before every non-featured row in categories, while the first featured row goes to
 * featured. selectMovie and refreshContinueWatch each cancel their previous job before launching a
 * new one, so only the latest request keeps writing state.
 */
package com.talbetix.tv.ui.home

import com.talbetix.domain.model.Movie
import com.talbetix.domain.usecase.movie.GetContinueWatchListUseCase
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.domain.usecase.movie.HomeUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.browse.RowItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.HomeRow
import auth.CheckLoginUseCase

class TvHomeViewModel(
    internal val homeUseCase: HomeUseCase,
    internal val getMovieDetailUseCase: GetMovieDetailUseCase,
    internal val getContinueWatchListUseCase: GetContinueWatchListUseCase,
    internal val checkLoginUseCase: CheckLoginUseCase
) : BaseViewModel() {

    /**
     * Starts as an empty featured row so collectors have a value before loading finishes; it is
     * replaced only when the home response contains a featured row.
     */
    internal val _featuredState: MutableStateFlow<HomeRow> = MutableStateFlow(HomeRow.Featured(emptyList()))
    val featured = _featuredState.asStateFlow()

    private val _categoryState: MutableStateFlow<List<RowItem>> = MutableStateFlow(emptyList())
    val categories = _categoryState.asStateFlow()

    internal val _continueWatchState: MutableStateFlow<List<RowItem>> =
        MutableStateFlow(listOf())
    val continueWatch = _continueWatchState.asStateFlow()

    internal val _eventState: MutableStateFlow<HomeEvent> = MutableStateFlow(HomeEvent.Idle)
    val events = _eventState.asStateFlow()

    private var continueWatchJob: Job? = null
    private var reloadContinueWatchJob: Job? = null
    private var setMovieJob: Job? = null

    /**
     * Cancels any earlier load. The optional continue-watch result is awaited only inside the
     * success branch, so it lands first in the list, and a failed home load leaves it unused.
     */
    private fun getData() {
        continueWatchJob?.cancel()
        continueWatchJob = launchVM(true) {
            val remoteWatch = if (checkLoginUseCase()) {
                async {
                    // A failure is passed to handleError and becomes null, so the row is simply
                    // left out.
                    getContinueWatchListUseCase(false)
                        .fold(
                            onSuccess = {
                                it.run {
                                    RowItem(movie.name, null, entries)
                                }
                            },
                            onFailure = {
                                handleError(it)
                                null
                            }
                        )
                }
            } else null

            homeUseCase().fold(
                onSuccess = { rows ->
                    val items = arrayListOf<RowItem>()
                    (remoteWatch?.await())?.let {
                        items += it
                    }
                    rows
                        .filter { it !is HomeRow.Featured }
                        .forEach {
                            when (it) {
                                is HomeRow.ContinueWatch -> {
                                    items += it.run {
                                        RowItem(movie.name, null, entries)
                                    }
                                }

                                is HomeRow.Movie -> {
                                    items += it.run {
                                        RowItem(movie.name, movies, null)
                                    }
                                }

                                is HomeRow.Category -> {
                                    // Each category entry becomes its own row, all titled with the
                                    // category's movie name, so two entries give two rows.
                                    items += it.entries.map { entry ->
                                        it.run {
                                            RowItem(movie.name, entry.movies, null)
                                        }
                                    }
                                }

                                else -> {}
                            }
                        }
                    _categoryState.value = items

                    rows
                        .filterIsInstance<HomeRow.Featured>()
                        .let {
                            // Only the first featured row is used; with none, the previous
                            // featured value stays.
                            if (it.isNotEmpty()) {
                                _featuredState.value = it.first()
                            }
                        }
                },
                onFailure = {
                    handleError(it)
                }
            )
        }
    }

    /**
     * Cancelling first means a quick series of selections emits events only for the last one.
     */
    fun selectMovie(showLoading: Boolean, movie: Movie) {
        setMovieJob?.cancel()
        setMovieJob = launchVM { setMovie(showLoading, movie) }
    }

    fun refreshContinueWatch() {
        reloadContinueWatchJob?.cancel()
        reloadContinueWatchJob = launchVM { reloadContinueWatch() }
    }

    /**
     * Idle is the initial value; Update follows a selection at once, and UpdateMovieDetail follows
     * once its detail lookup succeeds.
     */
    sealed class HomeEvent {
        object Idle : HomeEvent()
        data class Update(val movie: Movie) : HomeEvent()
        data class UpdateMovieDetail(val movie: Movie) : HomeEvent()
    }

    /**
     * Kotlin runs property initializers and init blocks in order, so an earlier init would touch
     * flows not yet created, and its stored job would then be reset to null.
     */
    init {
        getData()
    }
}
