package com.talbetix.tv.ui.history

import android.view.View
import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvRowsBinding
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.history.TvHistoryViewModel.MovieDetailState

/** The titles played, newest first, and a Clear button. */
class TvHistoryFragment : TvRowsFragment<TvHistoryViewModel>() {
    override val viewModel: TvHistoryViewModel by viewModels()

    override fun initViews() {
        super.initViews()
        binding.clearButton.visibility = View.VISIBLE
    }

    override fun getFocusableViews(binding: FragmentTvRowsBinding) = listOf(binding.clearButton)

    override fun onViewClicked(id: Int) {
        viewModel.clearHistory()
    }

    override fun onViewReady() {
        observe(viewModel.history) { showRows(row(R.string.menu_history, it)) }
        observe(viewModel.movieDetailState) {
            showDetail((it as? MovieDetailState.Update)?.movie ?: (it as? MovieDetailState.UpdateMovieDetail)?.movie)
        }
    }

    override fun setMovie(movie: Movie) = viewModel.setMovie(true, movie)
}
