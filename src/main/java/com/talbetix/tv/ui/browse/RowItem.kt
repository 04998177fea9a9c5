package com.talbetix.tv.ui.browse

import com.talbetix.domain.model.Movie

/** A row of cards: plain movies, or continue-watch entries. */
data class RowItem(val name: String, val movies: List<Movie>?, val entries: List<Movie>?)
