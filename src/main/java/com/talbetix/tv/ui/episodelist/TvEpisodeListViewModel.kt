/*
 * Holds the season and episode lists for a TV episode screen. loadSeasons fetches a movie's
 * seasons and stores them in reversed order. showSeason takes the episodes of one of those seasons
 * after a 200 ms wait. Because showSeason reads the current seasons value, it finds episodes only
 * after loadSeasons has succeeded.
 */
package com.talbetix.tv.ui.episodelist

import com.talbetix.domain.model.Episode
import com.talbetix.domain.model.Movie
import com.talbetix.domain.model.Season
import com.talbetix.domain.usecase.movie.GetListSeasonUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.time.Duration.Companion.milliseconds

class TvEpisodeListViewModel(
    private val getListSeasonUseCase: GetListSeasonUseCase
) : BaseViewModel() {

    private val seasonState = MutableStateFlow<List<Season>>(emptyList())
    val seasons = seasonState.asStateFlow()

    private val episodeState = MutableStateFlow<List<Episode>>(emptyList())
    val episodes = episodeState.asStateFlow()

    private var loadJob: Job? = null

    fun loadSeasons(movie: Movie) = launchVM(true) { getSeason(movie) }

    /** Only the last season focused within 200 ms shows its episodes. */
    fun showSeason(seasonId: Long) {
        loadJob?.cancel()
        loadJob = launchVM { selectSeason(seasonId) }
    }

    private suspend fun getSeason(movie: Movie) {
        getListSeasonUseCase(movie.id, movie.type).onSuccess {
            // Stores the use case's list in reverse order, so the last season it returns comes
            // first.
            seasonState.value = it.asReversed()
        }.onFailure {
            handleError(it)
        }
    }

    private suspend fun selectSeason(seasonId: Long) {
        delay(200.milliseconds)
        // An id not found among the loaded seasons replaces the shown episodes with an empty list
        // instead of keeping the previous ones.
        episodeState.value = seasons.value.firstOrNull { seasonId == it.id }?.episodes ?: emptyList()
    }
}
