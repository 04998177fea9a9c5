package com.talbetix.tv.ui.browse

import com.talbetix.domain.model.Movie
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvRowsBinding
import com.talbetix.tv.ui.base.BaseViewModel
import com.talbetix.tv.ui.base.TvBaseFragment

/** A screen of movie rows with a small detail panel for the focused card; a click opens the movie's detail. */
abstract class TvRowsFragment<V : BaseViewModel> : TvBaseFragment<V, FragmentTvRowsBinding>() {
    override val layoutResId = R.layout.fragment_tv_rows

    private val rows = rowAdapter({ setMovie(it) }) { open(R.id.movieDetailFragment, it) }

    override fun initViews() {
        binding.rowList.adapter = rows
    }

    /** A card got focus. */
    protected open fun setMovie(movie: Movie) = showDetail(movie)

    protected fun showDetail(movie: Movie?) {
        if (movie != null) binding.detailText.text = getString(R.string.format_detail, movie.name, movie.year)
    }

    /** Shows [list] without its empty rows. */
    protected fun showRows(list: List<RowItem>) = rows.submitList(list.filter { !(it.movies ?: it.entries).isNullOrEmpty() })

    protected fun row(title: Int, movies: List<Movie>?) = listOf(RowItem(getString(title), movies, null))
}
