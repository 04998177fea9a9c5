/*
 * Fills the browse rows with one titled row of series for each page type, and updates the detail
 * pane from movieDetailState. Cards passed to setMovie go to the view model.
 */
package com.talbetix.tv.ui.tvseries

import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.browse.title
import com.talbetix.tv.ui.tvseries.TvSeriesViewModel.UiAction
import com.talbetix.tv.ui.browse.RowItem

/** A row of series per page type. */
class TvSeriesFragment : TvRowsFragment<TvSeriesViewModel>() {
    override val viewModel: TvSeriesViewModel by viewModels()

    override fun onViewReady() {
        // The list is mapped as given; each row has no third RowItem value.
        observe(viewModel.tvSeriesState) { showRows(it.map { (type, movies) -> RowItem(type.title(), movies, null) }) }
        // Update and UpdateMovieDetail carry a movie; other actions pass null.
        observe(viewModel.movieDetailState) { showDetail((it as? UiAction.Update)?.movie ?: (it as? UiAction.UpdateMovieDetail)?.movie) }
    }

    override fun setMovie(movie: Movie) = viewModel.setMovie(true, movie)
}
