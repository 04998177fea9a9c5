package com.talbetix.tv.ui.episodelist

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Episode
import com.talbetix.domain.model.Season
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvEpisodeListBinding
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.browse.ItemAdapter
import com.talbetix.tv.ui.browse.movieArg
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.browse.play

/** The seasons, and the episodes of the one focused or clicked (the first at the start); an episode plays. */
class TvEpisodeListFragment : TvBaseFragment<TvEpisodeListViewModel, FragmentTvEpisodeListBinding>() {
    override val layoutResId = R.layout.fragment_tv_episode_list
    override val viewModel: TvEpisodeListViewModel by viewModels()
    private val movie by lazy { movieArg() }

    private val seasons = ItemAdapter<Season>(R.layout.item_text, { viewModel.showSeason(it.id) }, { viewModel.showSeason(it.id) }) { view, season ->
        (view as TextView).text = getString(R.string.format_season, season.seasonNumber())
    }
    private val episodes = ItemAdapter<Episode>(R.layout.item_text, { episode ->
        play(movie.copy(season = viewModel.seasons.value.first { it.id == episode.seasonId }.number, episode = episode.number.toInt()))
    }) { view, episode -> (view as TextView).text = getString(R.string.format_episode, episode.number) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadSeasons(movie)
    }

    override fun initViews() {
        binding.seasonList.adapter = seasons
        binding.episodeList.adapter = episodes
    }

    override fun onViewReady() {
        observe(viewModel.seasons) {
            seasons.submitList(it)
            if (seasons.selectedIndex < 0 && it.isNotEmpty()) {
                seasons.selectedIndex = 0
                viewModel.showSeason(it[0].id)
            }
        }
        observe(viewModel.episodes) { episodes.submitList(it) }
    }
}
