/*
 * Shows one title's detail screen, where the play button's label and the My List label follow the
 * view model's state. Each onResume reloads the detail, and each Data state passes through
 * showResume, which keeps `resume` and relabels the play button. A play click copies the movie
 * with `resume`'s season, episode and time, or with zeros when `resume` is null. The movie stream
 * and UpdateWatchList both go through showWatchList, which keeps `inWatchList` matched to the My
 * List label, and a My List click sends the opposite of that flag.
 */
package com.talbetix.tv.ui.movie_detail

import android.view.View
import androidx.fragment.app.viewModels
import com.talbetix.domain.type.MediaType
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvMovieDetailBinding
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.browse.movieArg
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.browse.open
import com.talbetix.tv.ui.browse.play
import com.talbetix.tv.ui.movie_detail.TvMovieDetailViewModel.DetailState

/** Play or Resume, Episodes (series), the My List toggle and Remove from Continue Watching. */
class TvMovieDetailFragment : TvBaseFragment<TvMovieDetailViewModel, FragmentTvMovieDetailBinding>() {
    override val layoutResId = R.layout.fragment_tv_movie_detail
    override val viewModel: TvMovieDetailViewModel by viewModels()
    /**
     * Read from the fragment arguments on first use, which is in initViews.
     */
    private val movie by lazy { movieArg() }
    /**
     * Null means there is nothing to resume, so play sends season, episode and position as 0.
     */
    private var resume: DetailState.Data? = null
    /**
     * Matches the My List label at all times, because only showWatchList writes it.
     */
    private var inWatchList = false

    override fun initViews() {
        binding.titleText.text = getString(R.string.format_detail, movie.name, movie.year)
        // Only TV_SERIES titles get the Episodes button; movies hide it with GONE, so it also
        // takes no space.
        binding.episodesButton.visibility = if (movie.type == MediaType.TV_SERIES) View.VISIBLE else View.GONE
    }

    override fun getFocusableViews(binding: FragmentTvMovieDetailBinding) =
        listOf(binding.playButton, binding.episodesButton, binding.myListButton, binding.removeButton)

    override fun onViewClicked(id: Int) {
        when (id) {
            // A Movie with a season and episode plays that episode; with none, the title from its saved position.
            R.id.playButton -> play(movie.copy(season = resume?.seasonNumber ?: 0, episode = resume?.episodeNumber?.toInt() ?: 0, position = resume?.time ?: 0))
            // The episode list is opened for the same movie the screen was given.
            R.id.episodesButton -> open(R.id.episodeListFragment, movie)
            // Uses the newest loaded movie when there is one, else the argument; with inWatchList
            // false, the click asks to add.
            R.id.myListButton -> viewModel.updateWatchList(!inWatchList, viewModel.movie.value ?: movie)
            // Success comes back as ContinueRemoved, which sets the button back to plain Play.
            R.id.removeButton -> viewModel.removeFromContinue(movie)
        }
    }

    override fun onViewReady() {
        // A null detail changes nothing; a loaded one sets only the watch-list label.
        observe(viewModel.movie) { it?.let { detail -> showWatchList(detail.inWatchList) } }
        observe(viewModel.uiState) {
            // Data with episodeNumber 0 and time 0 passes null to showResume, so the label reads
            // Play and not Resume.
            when (val state = it.state) {
                // A series resumes at its watched episode, a movie at its saved position.
                is DetailState.Data -> showResume(state.takeIf { data -> data.episodeNumber > 0 || data.time > 0 })
                // Both states clear resume, so the next play starts at season 0, episode 0,
                // position 0.
                DetailState.Empty, DetailState.ContinueRemoved -> showResume(null)
                is DetailState.UpdateWatchList -> showWatchList(state.inWatchList)
                // Buttons keep their current labels while loading.
                DetailState.Loading -> {}
            }
        }
    }

    /** Loads again each time the screen shows, so progress made in the player counts. */
    override fun onResume() {
        super.onResume()
        // onResume also runs on first show, so this call is the first load as well as the reload
        // after the player.
        viewModel.loadMovieDetail(movie)
    }

    /**
     * Null gives Play; episodeNumber 0 (a movie with saved time) gives Resume; otherwise the label
     * names the season and episode, e.g. season 2 episode 5.
     */
    private fun showResume(data: DetailState.Data?) {
        // Saved before relabelling, so the button text and the play click always use the same
        // data.
        resume = data
        if (data == null) binding.playButton.setText(R.string.action_play)
        else if (data.episodeNumber == 0L) binding.playButton.setText(R.string.action_resume)
        else binding.playButton.text = getString(R.string.format_resume, data.seasonNumber, data.episodeNumber)
    }

    /**
     * Both sources of watch-list state end here, so the flag and the label never differ.
     */
    private fun showWatchList(added: Boolean) {
        inWatchList = added
        binding.myListButton.setText(if (added) R.string.action_remove_my_list else R.string.action_add_my_list)
    }
}
