/*
 * Fills the browse rows from viewModel.movies, one titled row for each page type, and updates the
 * detail pane from movieDetail. Any card passed to setMovie goes to the view model, and the
 * resulting detail returns through movieDetail.
 */
package com.talbetix.tv.ui.movies

import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.browse.title
import com.talbetix.tv.ui.movies.TvMoviesViewModel.MovieAction
import com.talbetix.tv.ui.browse.RowItem

/** A row of movies per page type. */
class TvMoviesFragment : TvRowsFragment<TvMoviesViewModel>() {
    override val viewModel: TvMoviesViewModel by viewModels()

    override fun onViewReady() {
        // A null map gives no rows; each row has no third RowItem value.
        observe(viewModel.movies) { showRows(it.orEmpty().map { (type, movies) -> RowItem(type.title(), movies, null) }) }
        // Update and UpdateMovieDetail both carry a movie; any other action passes null.
        observe(viewModel.movieDetail) { showDetail((it as? MovieAction.Update)?.movie ?: (it as? MovieAction.UpdateMovieDetail)?.movie) }
    }

    override fun setMovie(movie: Movie) = viewModel.setMovie(true, movie)
}
