/*
 * Drives a TV detail screen for one title. loadMovieDetail starts three independent launchVM jobs:
 * one loads the full details into movie, one checks watch-list membership for logged-in users, and
 * one works out a resume point (the first episode of a movie, or the last watched episode of a
 * series). The second and third jobs both write uiState, so whichever finishes last decides what
 * the screen sees; nothing is merged. removeFromContinue and updateWatchList each launch one more
 * job that replaces uiState, and updateWatchList also flips the flag on the held movie.
 */
package com.talbetix.tv.ui.movie_detail

import auth.CheckLoginUseCase
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.usecase.movie.AddToWatchListUseCase
import com.talbetix.domain.usecase.movie.GetListEpisodeUseCase
import com.talbetix.domain.usecase.movie.GetListSeasonUseCase
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.domain.usecase.movie.InWatchListUseCase
import com.talbetix.domain.usecase.movie.RemoveContinueWatchUseCase
import com.talbetix.domain.usecase.movie.RemoveFromWatchListUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import state.UiState

class TvMovieDetailViewModel(
    private val movieDetailUseCase: GetMovieDetailUseCase,
    private val listEpisodeUseCase: GetListEpisodeUseCase,
    private val listSeasonUseCase: GetListSeasonUseCase,
    private val checkLoginUseCase: CheckLoginUseCase,
    private val removeContinueWatchUseCase: RemoveContinueWatchUseCase,
    private val addToWatchListUseCase: AddToWatchListUseCase,
    private val removeWatchListUseCase: RemoveFromWatchListUseCase,
    private val inWatchListUseCase: InWatchListUseCase
) : BaseViewModel() {

    /**
     * Holds the details from loadMovieDetail; it stays null until that call succeeds, and
     * updateWatchList only changes it when it is non-null.
     */
    val movie = MutableStateFlow<Movie?>(null)

    /**
     * Starts as Loading; every later write replaces the whole value, so only the most recent state
     * is kept.
     */
    val uiState =
        MutableStateFlow<UiState<DetailState>>(UiState(DetailState.Loading))

    fun loadMovieDetail(movie: Movie) {
        launchVM(false, {
            movieDetailUseCase(movie.id)
                .onSuccess {
                    this@TvMovieDetailViewModel.movie.value = it
                }
                .onFailure {
                    handleError(it)
                }
        })

        launchVM(false, {
            val isLoggedIn = checkLoginUseCase()
            // Logged-out users get no watch-list state, and uiState is left to the other jobs.
            if (!isLoggedIn) return@launchVM
            // Sends a one-id list and reports true only if the result contains this id, so an
            // empty result gives false; a failure leaves uiState unchanged.
            inWatchListUseCase(listOf(movie.id))
                .onSuccess {
                    uiState.value = UiState(DetailState.UpdateWatchList(it.contains(movie.id)))
                }
        })

        launchVM(false, {
            // Only MediaType.MOVIE reads the episode list directly; every other type goes down the
            // season path.
            when (movie.type) {
                MediaType.MOVIE -> {
                    listEpisodeUseCase(movie.id)
                        .onSuccess {
                            // A movie resumes from its first episode with season and episode
                            // numbers fixed at 0; an empty episode list yields Empty.
                            uiState.value = it.getOrNull(0)
                                ?.let { episode ->
                                    UiState(
                                        DetailState.Data(
                                            episodeId = episode.id,
                                            runtime = episode.runtime,
                                            time = episode.time,
                                            seasonNumber = 0,
                                            episodeNumber = 0L
                                        )
                                    )
                                }
                                ?: UiState(DetailState.Empty)
                        }.onFailure {
                            uiState.value = UiState(DetailState.Empty)
                        }
                }

                else -> {
                    listSeasonUseCase(movie.id, MediaType.TV_SERIES)
                        .onSuccess { seasons ->
                            // Resume from the last watched episode of the last watched season
                            val currentSeason = seasons.findLast { it.watched }
                            // findLast takes the last watched entry in list order, e.g. season
                            // flags [true, true, false] pick the second season; a null episode
                            // list or no watched episode there yields Empty.
                            val currentEpisode = currentSeason?.episodes?.findLast { it.watched }

                            uiState.value =
                                if (currentSeason == null || currentEpisode == null) UiState(
                                    DetailState.Empty
                                )
                                else UiState(
                                    DetailState.Data(
                                        episodeId = currentEpisode.id,
                                        runtime = currentEpisode.runtime,
                                        time = currentEpisode.time,
                                        seasonNumber = currentSeason.seasonNumber().toIntOrNull()
                                            ?: 0,
                                        episodeNumber = currentEpisode.number
                                    )
                                )
                        }.onFailure {
                            uiState.value = UiState(DetailState.Empty)
                        }
                }
            }
        })
    }

    fun removeFromContinue(movie: Movie) {
        launchVM(false, {
            removeContinueWatchUseCase(movie.id)
                .onSuccess { uiState.value = UiState(DetailState.ContinueRemoved) }
                .onFailure {
                    // A failed removal posts Empty, the same state as having no resume point.
                    uiState.value = UiState(DetailState.Empty)
                }
        })
    }

    fun updateWatchList(inWatchList: Boolean, movie: Movie) {
        launchVM(false, {
            // inWatchList is the wanted new state: false removes, true adds; a failure of either
            // call posts nothing.
            if (!inWatchList) {
                removeWatchListUseCase(movie)
                    .onSuccess {
                        // Changes the held Movie in place rather than assigning a new value, so
                        // the movie flow emits nothing; the change reaches the UI through uiState.
                        this@TvMovieDetailViewModel.movie.value?.apply { this.inWatchList = false }
                        uiState.value = UiState(DetailState.UpdateWatchList(false))
                    }
            } else {
                addToWatchListUseCase(movie)
                    .onSuccess {
                        this@TvMovieDetailViewModel.movie.value?.apply { this.inWatchList = true }
                        uiState.value = UiState(DetailState.UpdateWatchList(true))
                    }
            }
        })
    }

    /**
     * Data carries the resume point, with seasonNumber and episodeNumber set to 0 for movies.
     */
    sealed class DetailState {
        object Loading : DetailState()
        object Empty : DetailState()
        object ContinueRemoved : DetailState()
        data class UpdateWatchList(val inWatchList: Boolean) : DetailState()
        data class Data(
            val episodeId: Long,
            val runtime: Int,
            val time: Long,
            val seasonNumber: Int,
            val episodeNumber: Long
        ) : DetailState()
    }
}
