/*
 * Plays a Movie taken from the intent. onCreate wires the VideoView listeners, starts collecting
 * the view model's events and state, then starts a load: a season lookup when an episode is named,
 * otherwise setMovie. State changes drive playback: SeasonsLoaded finds the episode and asks for
 * its source, Source starts play at the given position, and ChangeConfig swaps the stream for the
 * chosen quality at the current position. onPause saves the position, and completion asks the view
 * model for the next episode.
 */
package com.talbetix.tv.ui.player

import android.media.MediaFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.tv.R
import com.talbetix.tv.ui.base.TvBaseActivity
import com.talbetix.tv.ui.player.TvPlayerViewModel.PlayerEvent
import com.talbetix.tv.ui.player.setting_player.TvSettingPlayerFragment
import com.talbetix.tv.ui.player.setting_player.pick
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.launch

/**
 * Plays the "EXTRA_MOVIE" extra: the episode its season and episode numbers name, else the title from its start.
 * Progress is saved on pause, the next episode follows on completion.
 */
class TvPlayerActivity : TvBaseActivity() {
    /**
     * Passed to the settings panel to choose which list it shows.
     */
    enum class SettingType { QUALITY, SUBTITLE }

    private val viewModel: TvPlayerViewModel by viewModels()
    private lateinit var videoView: VideoView
    private lateinit var movie: Movie
    /**
     * Set and never cleared, so only the first video prepared in this activity is added to
     * history.
     */
    private var playing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player)
        videoView = findViewById(R.id.videoView)
        // The extra is required; when it is missing, the non-null cast throws.
        movie = intent.getSerializableExtra("EXTRA_MOVIE") as Movie
        findViewById<View>(R.id.qualityButton).setOnClickListener { openSetting(SettingType.QUALITY) }
        findViewById<View>(R.id.subtitleButton).setOnClickListener { openSetting(SettingType.SUBTITLE) }
        videoView.setOnPreparedListener {
            if (!playing) viewModel.addToHistory(movie)
            playing = true
        }
        // The next episode arrives back through uiState as a new Source.
        videoView.setOnCompletionListener { viewModel.nextEpisode() }
        // Both collectors live in lifecycleScope and stop when the activity is destroyed.
        lifecycleScope.launch { viewModel.uiEvents.collect { showUiText(it, true) } }
        lifecycleScope.launch { viewModel.uiState.collect { onEvent(it.state) } }
        // Set before the load call below, so the view model has the movie before any state comes
        // back.
        viewModel.movie = movie
        // For example, episode 3 loads the seasons first; episode 0 with position 120000 calls
        // setMovie with resume true.
        if (movie.episode > 0) viewModel.getSeason(movie) else viewModel.setMovie(movie, movie.position > 0)
    }

    private fun onEvent(event: PlayerEvent) {
        when (event) {
            // Matches the season number, then the episode number as a Long; when either is
            // missing, nothing is played.
            PlayerEvent.SeasonsLoaded -> viewModel.seasons.firstOrNull { it.number == movie.season }?.episodes
                ?.firstOrNull { it.number == movie.episode.toLong() }?.let { viewModel.getMovie(it, true) }
            is PlayerEvent.Source -> {
                findViewById<TextView>(R.id.titleText).text = event.episodeSource.let {
                    // Movies show the plain name; other types name the source's season and
                    // episode, so the title follows next-episode changes.
                    if (movie.type == MediaType.MOVIE) movie.name else getString(R.string.format_episode_title, movie.name, it.season, it.episode)
                }
                // A null position starts from 0.
                play(event.positionMs ?: 0)
            }
            is PlayerEvent.ChangeConfig -> {
                // When no stream has the chosen quality, currentStreamUrl is kept and the same
                // stream is played again.
                event.episodeSource.getStreamUrls(viewModel.quality).firstOrNull()?.let { viewModel.currentStreamUrl = it }
                // Keeps the current millisecond position, so a quality or subtitle change
                // continues from the same point.
                play(videoView.currentPosition.toLong())
            }
            else -> {}
        }
    }

    /** Plays currentStreamUrl from [position] with the chosen subtitle. */
    private fun play(position: Long) {
        videoView.setVideoURI(Uri.parse(viewModel.currentStreamUrl.url))
        // Picks the chosen subtitle id, else the settings language; when neither matches, no
        // subtitle track is added.
        viewModel.subtitles?.pick(viewModel.selectedSubtitleId, viewModel.settings.subtitleLanguage)?.let {
            val format = MediaFormat.createSubtitleFormat("text/vtt", it.language)
            // Marks the added WebVTT track as forced.
            format.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1)
            videoView.addSubtitleSource(UrlStream(it.url), format)
        }
        // The seek is set before start, so playback begins at the position given.
        videoView.seekTo(position.toInt())
        videoView.start()
    }

    override fun onPause() {
        super.onPause()
        // Saves the position and duration, both in milliseconds, each time the activity pauses.
        viewModel.continueWatch(videoView.currentPosition.toLong(), videoView.duration.toLong())
    }

    /**
     * replace leaves at most one settings panel in the container.
     */
    private fun openSetting(type: SettingType) = supportFragmentManager.beginTransaction()
        .replace(R.id.settingContainer, TvSettingPlayerFragment.newInstance(type)).commit()

    /** Opens the URL on the first read, on the player's reading thread. */
    private class UrlStream(private val url: String) : InputStream() {
        // The URL is opened on the first read, not in the constructor.
        private val input by lazy { URL(url).openStream() }
        override fun read() = input.read()
        override fun read(b: ByteArray, off: Int, len: Int) = input.read(b, off, len)
    }
}
