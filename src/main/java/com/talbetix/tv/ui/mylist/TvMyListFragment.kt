/*
 * Builds the watch-list rows from watchListState and updates the detail pane from uiState. Cards
 * passed to setMovie go to the view model.
 */
package com.talbetix.tv.ui.mylist

import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.mylist.TvMyListViewModel.UiState

/** The watch list: a row of movies and a row of series. */
class TvMyListFragment : TvRowsFragment<TvMyListViewModel>() {
    override val viewModel: TvMyListViewModel by viewModels()

    override fun onViewReady() {
        // MOVIE rows get the movies label and every other type gets the series label; flatMap
        // joins the rows that each call to row returns.
        observe(viewModel.watchListState) { lists ->
            showRows(lists.orEmpty().flatMap { (type, movies) -> row(if (type == MediaType.MOVIE) R.string.menu_movies else R.string.menu_series, movies) })
        }
        // Update and UpdateMovieDetail both carry a movie; other states pass null to showDetail.
        observe(viewModel.uiState) { showDetail((it as? UiState.Update)?.movie ?: (it as? UiState.UpdateMovieDetail)?.movie) }
    }

    override fun setMovie(movie: Movie) = viewModel.setMovie(true, movie)
}
