/*
 * Shows search rows: top searches are loaded once per fragment in onCreate, and results come after
 * the search action. The `handled` check skips a state the rows already show. FirstLoad replaces
 * the results and resets the page, and LoadMore appends its results. A card passed to setMovie
 * that is the last result asks for the next page, and `more` blocks a second request until the
 * answer arrives.
 */
package com.talbetix.tv.ui.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.TvRowsFragment
import com.talbetix.tv.ui.browse.observe
import com.talbetix.tv.ui.search.TvSearchViewModel.SearchState

/** Top searches on open; the input's search action shows the results, and the last card loads the next page. */
class TvSearchFragment : TvRowsFragment<TvSearchViewModel>() {
    override val viewModel: TvSearchViewModel by viewModels()
    private var query = ""
    /**
     * Number of the last results page asked for; FirstLoad resets it to 1.
     */
    private var page = 1
    private var results = emptyList<Movie>()
    /**
     * False while a next-page request is pending, and after a page comes back empty.
     */
    private var more = false
    /**
     * The last state object shown, compared by identity.
     */
    private var handled: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate and not per view, so a recreated view does not load top searches again.
        viewModel.loadTopSearch()
    }

    override fun initViews() {
        super.initViews()
        binding.searchInput.visibility = View.VISIBLE
        binding.searchInput.setOnEditorActionListener { input, _, _ ->
            query = input.text.toString().trim()
            // A blank query is ignored, but returning true still consumes the editor action.
            if (query.isNotEmpty()) viewModel.search(query)
            true
        }
    }

    override fun onViewReady() {
        observe(viewModel.state) {
            // A new view gets the last state again; the rows already hold it.
            if (it === handled) return@observe
            handled = it
            when (val state = it.state) {
                is SearchState.TvTopSearch -> showRows(row(R.string.title_top_search, state.data))
                is SearchState.TvFirstLoad -> showResults(state.data, true).also { page = 1 }
                is SearchState.TvLoadMore -> showResults(results + state.data, state.data.isNotEmpty())
                SearchState.Idle -> {}
            }
        }
    }

    private fun showResults(movies: List<Movie>, hasMore: Boolean) {
        results = movies
        more = hasMore
        showRows(row(R.string.title_results, movies))
    }

    /**
     * Each card passed here updates the detail pane; only the last result can also load more.
     */
    override fun setMovie(movie: Movie) {
        showDetail(movie)
        if (more && movie == results.lastOrNull()) {
            // Cleared before the request, so the last card coming in twice sends one request; for
            // example, page 1 asks for page 2.
            more = false
            viewModel.loadMore(query, ++page)
        }
    }
}
