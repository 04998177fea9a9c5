package com.talbetix.tv.ui.continuewatch

import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.continuewatch.TvContinueWatchViewModel.ViewState

/** The titles with saved progress. */
class TvContinueWatchFragment : TvRowsFragment<TvContinueWatchViewModel>() {
    override val viewModel: TvContinueWatchViewModel by viewModels()

    override fun onViewReady() {
        observe(viewModel.continueWatch) { showRows(row(R.string.menu_continue, it)) }
        observe(viewModel.movieDetail) { showDetail((it as? ViewState.Update)?.movie ?: (it as? ViewState.UpdateMovieDetail)?.movie) }
    }

    override fun setMovie(movie: Movie) = viewModel.selectMovie(true, movie)
}
