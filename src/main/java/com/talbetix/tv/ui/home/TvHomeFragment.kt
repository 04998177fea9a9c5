package com.talbetix.tv.ui.home

import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.home.TvHomeViewModel.HomeEvent
import kotlinx.coroutines.flow.combine
import model.HomeRow

/** Featured, the continue-watching row and the category rows; coming back reloads the continue-watching row. */
class TvHomeFragment : TvRowsFragment<TvHomeViewModel>() {
    override val viewModel: TvHomeViewModel by viewModels()
    private var shown = false

    override fun onViewReady() {
        // After a reload, continueWatch holds every row rebuilt.
        observe(combine(viewModel.featured, viewModel.categories, viewModel.continueWatch) { featured, categories, reloaded ->
            row(R.string.title_featured, (featured as? HomeRow.Featured)?.movies) + reloaded.ifEmpty { categories }
        }) { showRows(it) }
        observe(viewModel.events) { showDetail((it as? HomeEvent.Update)?.movie ?: (it as? HomeEvent.UpdateMovieDetail)?.movie) }
    }

    override fun setMovie(movie: Movie) = viewModel.selectMovie(true, movie)

    override fun onResume() {
        super.onResume()
        if (shown) viewModel.refreshContinueWatch()
        shown = true
    }
}
