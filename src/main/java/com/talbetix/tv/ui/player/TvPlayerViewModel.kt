/*
 * A TV player view model that turns a movie or series into a playable episode source and publishes
 * each step through uiState. setMovie picks a starting episode, and getMovie and nextEpisode fetch
 * a given episode; all of them end in applyEpisodeSource, which picks stream URLs for the current
 * quality and emits Source or NoPlayableSource. changeLanguage, changeQuality and continueWatch
 * act on the held episodeSource, so they do nothing visible until a source has been applied.
 * nextEpisode walks reversedSeasons, so setMovie or getSeason must load the seasons first.
 */
package com.talbetix.tv.ui.player

import android.app.Application
import auth.CheckLoginUseCase
import com.talbetix.domain.model.Episode
import com.talbetix.domain.model.EpisodeSource
import com.talbetix.domain.model.Movie
import com.talbetix.domain.model.Season
import com.talbetix.domain.model.StreamUrl
import com.talbetix.domain.model.SubtitleSource
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.type.Quality
import com.talbetix.domain.usecase.movie.AddToHistoryUseCase
import com.talbetix.domain.usecase.movie.ContinueWatchUseCase
import com.talbetix.domain.usecase.movie.GetEpisodeDetailUseCase
import com.talbetix.domain.usecase.movie.GetListEpisodeUseCase
import com.talbetix.domain.usecase.movie.GetListSeasonUseCase
import com.talbetix.tv.R
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.UiEvent
import endpoint.ApiEndpoints
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import model.ContinueWatchParams
import model.GeneralSettings
import state.UiState
import usecase.FbLogUseCase
import usecase.GetGeneralSettingsUseCase
import usecase.NetCacheUseCase
import usecase.SaveGeneralSettingsUseCase

/**
 * All state lives in plain mutable fields that the launchVM blocks overwrite; the UI reacts only to
 * values pushed into uiState.
 */
class TvPlayerViewModel(
    private val getListEpisodeUseCase: GetListEpisodeUseCase,
    private val getEpisodeDetailUseCase: GetEpisodeDetailUseCase,
    private val getGeneralSettings: GetGeneralSettingsUseCase,
    private val saveGeneralSettings: SaveGeneralSettingsUseCase,
    private val getListSeasonUseCase: GetListSeasonUseCase,
    private val addToHistoryUseCase: AddToHistoryUseCase,
    private val checkLoginUseCase: CheckLoginUseCase,
    private val continueWatchUseCase: ContinueWatchUseCase,
    private val application: Application?,
    netCacheUseCase: NetCacheUseCase,
    fbLogUseCase: FbLogUseCase,
) : BaseViewModel() {
    /**
     * Read again from the use case on every access, so it reflects whatever changeLanguage last
     * saved.
     */
    val settings: GeneralSettings get() = getGeneralSettings.invoke()
    var movie: Movie? = null
    var seasonId: Long? = null
    var currentEpisode: Episode? = null
    var subtitles: List<SubtitleSource>? = null
    /**
     * Evaluated once, when the view model is constructed.
     */
    val settingsKeys = Triple(ApiEndpoints.primaryEndpoint(), ApiEndpoints.secondaryEndpoint(), ApiEndpoints.backupEndpoint())
    var episodeSource: EpisodeSource? = null
    /**
     * Starts as Loading, and each emission replaces the previous value, so a collector sees only
     * the latest event.
     */
    val uiState = MutableStateFlow(UiState<PlayerEvent>(PlayerEvent.Loading))
    /**
     * Holds the URLs for the quality in effect when the source was last applied; currentStreamUrl
     * is set to the first of them.
     */
    var streamUrls: List<StreamUrl> = ArrayList()
    val seasons = ArrayList<Season>()
    var currentStreamUrl: StreamUrl = StreamUrl()
    /**
     * Same seasons in reverse order; nextEpisode treats index + 1 in this list as the following
     * season.
     */
    val reversedSeasons = ArrayList<Season>()
    var quality: Quality = Quality.AUTO
    /**
     * -1 means changeLanguage has not been called yet.
     */
    var selectedSubtitleId: Long = -1L

    /**
     * Runs the network cache step on the IO dispatcher once, at construction.
     */
    init {
        launchVM(false) {
            withContext(Dispatchers.IO) {
                netCacheUseCase(application)
            }
        }
    }

    /**
     * Events placed into uiState; only Source carries a nullable start position, and ChangeConfig
     * re-sends the current source after a setting change.
     */
    sealed class PlayerEvent {
        object Loading : PlayerEvent()
        object SeasonsLoaded : PlayerEvent()
        object NoPlayableSource : PlayerEvent()
        data class ChangeUrl(val source: EpisodeSource, val positionMs: Long) : PlayerEvent()
        data class Source(val episodeSource: EpisodeSource, val positionMs: Long?) : PlayerEvent()
        data class ChangeConfig(val episodeSource: EpisodeSource) : PlayerEvent()
    }

    /**
     * Returns at once if no seasons are loaded. With reversedSeasons [S1(e1, e2), S2(e1)] and
     * S1.e2 playing, index 1 >= lastIndex 1, so playback moves to S2.e1.
     */
    fun nextEpisode() {
        if (reversedSeasons.isEmpty()) return
        // Gives -1 when seasonId is null or matches no loaded season.
        val seasonIndex = reversedSeasons.indexOfLast { it.id == seasonId }
        // Current season not found: start from the first season in the list
        if (seasonIndex < 0 || seasonIndex > reversedSeasons.lastIndex) {
            val firstEpisodes = reversedSeasons[0].episodes
            if (firstEpisodes.isNotEmpty()) {
                getMovie(firstEpisodes.first(), true)
            } else {
                launchVM(false) { sendUiEvent(UiEvent.ResourceMessage(R.string.title_resume)) }
            }
            return
        }

        val season = reversedSeasons[seasonIndex]
        // If currentEpisode is not in the season, indexOfFirst gives -1, and the next line then
        // picks episode 0. If the season has no episodes, lastIndex is -1, so the check is true
        // and playback moves to the next season.
        val nextEpisode = if (season.episodes.indexOfFirst { it == currentEpisode } >= season.episodes.lastIndex) {
            if (seasonIndex < reversedSeasons.lastIndex) {
                val secondEpisodes = reversedSeasons[seasonIndex + 1].episodes
                if (secondEpisodes.isNotEmpty()) {
                    secondEpisodes.first()
                } else {
                    // Sends the same message as when the last season is reached, and no episode
                    // request is made.
                    launchVM(false) { sendUiEvent(UiEvent.ResourceMessage(R.string.title_resume)) }
                    return
                }
            } else {
                launchVM(false) { sendUiEvent(UiEvent.ResourceMessage(R.string.title_resume)) }
                return
            }
        } else {
            season.episodes[season.episodes.indexOfFirst { it == currentEpisode } + 1]
        }
        getMovie(nextEpisode, true)
    }

    /**
     * Sends the message first and then switches the state to NoPlayableSource.
     */
    private suspend fun noPlayableSource() {
        sendUiEvent(UiEvent.ResourceMessage(R.string.msg_no_playable_sources))
        uiState.value = UiState(PlayerEvent.NoPlayableSource)
    }

    /**
     * Saves the subtitle's language into the general settings, so it persists beyond this view
     * model, and re-emits ChangeConfig only when a source is loaded.
     */
    fun changeLanguage(subtitle: SubtitleSource) {
        launchVM(false) {
            selectedSubtitleId = subtitle.id
            val generalSettings = getGeneralSettings.invoke()
            generalSettings.subtitleLanguage = subtitle.language
            saveGeneralSettings(generalSettings)
            episodeSource?.let { source ->
                uiState.value = UiState(PlayerEvent.ChangeConfig(source))
            }
        }
    }

    /**
     * streamUrls is not recomputed here; the new quality reaches streamUrls only on the next
     * applyEpisodeSource call.
     */
    fun changeQuality(quality: Quality) {
        launchVM(false) {
            this@TvPlayerViewModel.quality = quality
            episodeSource?.let { source ->
                uiState.value = UiState(PlayerEvent.ChangeConfig(source))
            }
        }
    }

    /**
     * Does nothing unless the user is logged in and a source is loaded.
     */
    fun continueWatch(position: Long, duration: Long) {
        launchVM(false) {
            if (checkLoginUseCase.invoke()) {
                // Position is capped at duration. Percent uses integer division, so 45_000 of
                // 90_000 gives 50 and 59_999 of 120_000 gives 49. A position past duration is
                // stored as 100, and a zero duration (length not yet known) gives 0.
                episodeSource?.let { source ->
                    continueWatchUseCase(
                        ContinueWatchParams(
                            source,
                            if (position > duration) duration else position,
                            if (position > duration) 100 else ((100 * position) / duration.coerceAtLeast(1)).toInt(),
                            movie
                        )
                    )
                }
            }
        }
    }

    /**
     * currentEpisode and seasonId change before the request, so they point at this episode even if
     * the fetch fails. The saved progress is used as the start position only when autoPlay is
     * true.
     */
    fun getMovie(episode: Episode, autoPlay: Boolean? = null) {
        launchVM(false) {
            currentEpisode = episode
            seasonId = episode.seasonId
            getEpisodeDetailUseCase.invoke(episode.id)
                .onSuccess { source ->
                    applyEpisodeSource(source, if (autoPlay == true) episode.progressMs else null)
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Replaces the source, subtitles and stream URLs together, so the later setting changes and
     * progress reports refer to this episode.
     */
    private suspend fun applyEpisodeSource(source: EpisodeSource, positionMs: Long?) {
        episodeSource = source
        subtitles = source.subtitles
        streamUrls = source.getStreamUrls(quality)
        if (streamUrls.isNotEmpty()) {
            currentStreamUrl = streamUrls.first()
            uiState.value = UiState(PlayerEvent.Source(source, positionMs))
        } else {
            noPlayableSource()
        }
    }

    /**
     * Replaces both season lists and emits SeasonsLoaded; the current episode is left unchanged.
     */
    fun getSeason(movie: Movie) {
        launchVM(false) {
            getListSeasonUseCase.invoke(movie.id, movie.type)
                .onSuccess {
                    seasons.clear()
                    seasons.addAll(it)
                    reversedSeasons.clear()
                    // asReversed is a reversed view, and addAll copies its elements at this
                    // moment.
                    reversedSeasons.addAll(it.asReversed())
                    uiState.value = UiState(PlayerEvent.SeasonsLoaded)
                }
                .onFailure { handleError(it) }
        }
    }

    /**
     * Fire-and-forget; the result is not reported to the UI.
     */
    fun addToHistory(movie: Movie) {
        launchVM(false) { addToHistoryUseCase.invoke(movie) }
    }

    fun setMovie(movie: Movie, autoPlay: Boolean? = null) {
        launchVM(false) {
            // An id of -1 is ignored, and nothing is emitted.
            if (movie.id == -1L) return@launchVM

            // For anything other than a series, the first episode of the list is played, and
            // seasonId keeps its previous value.
            if (movie.type != MediaType.TV_SERIES) {
                getListEpisodeUseCase(movie.id)
                    .onSuccess {
                        if (it.isNotEmpty()) {
                            val episode = it.first()
                            currentEpisode = episode
                            getEpisodeDetailUseCase(episode.id)
                                .onSuccess { source ->
                                    applyEpisodeSource(source, if (autoPlay == true) episode.progressMs else null)
                                }
                                .onFailure { error -> handleError(error) }
                        } else {
                            noPlayableSource()
                        }
                    }
                    .onFailure { handleError(it) }
                return@launchVM
            }

            getListSeasonUseCase(movie.id, movie.type)
                .onSuccess { list ->
                    seasons.clear()
                    seasons.addAll(list)
                    reversedSeasons.clear()
                    reversedSeasons.addAll(list.asReversed())
                    // With autoPlay, the start is the first season flagged isCurrentSeason that
                    // has an episode flagged isCurrent. Both branches start at the episode's saved
                    // progress.
                    if (autoPlay == true) {
                        list.forEach { season ->
                            if (season.isCurrentSeason) {
                                season.episodes.firstOrNull { it.isCurrent }?.let { episode ->
                                    seasonId = season.id
                                    currentEpisode = episode
                                    getEpisodeDetailUseCase(episode.id)
                                        .onSuccess { source -> applyEpisodeSource(source, episode.progressMs) }
                                        .onFailure { error -> handleError(error) }
                                    // Leaves the onSuccess lambda, not just forEach, so the
                                    // noPlayableSource call below is skipped.
                                    return@onSuccess
                                }
                            }
                        }
                    } else {
                        // Without autoPlay, the first season in reversed order that has episodes
                        // is used. With the list [A(empty), B(e1), C(empty)], the reversed order
                        // is [C, B, A], so B.e1 plays.
                        reversedSeasons.forEach { season ->
                            if (season.episodes.isNotEmpty()) {
                                val episode = season.episodes.first()
                                seasonId = season.id
                                currentEpisode = episode
                                getEpisodeDetailUseCase(episode.id)
                                    .onSuccess { source -> applyEpisodeSource(source, episode.progressMs) }
                                    .onFailure { error -> handleError(error) }
                                return@onSuccess
                            }
                        }
                    }
                    // Reached only when no season produced an episode to fetch.
                    noPlayableSource()
                }
                .onFailure { handleError(it) }
        }
    }
}
