package model

import com.talbetix.domain.model.Shortcut
import com.talbetix.domain.model.Movie as MovieItem

/** A home row; movie is the heading of the rows that have one. */
sealed class HomeRow {
    data class Featured(val movies: List<MovieItem>) : HomeRow()
    data class ContinueWatch(val movie: Shortcut, val entries: List<MovieItem>) : HomeRow()
    data class Movie(val movie: Shortcut, val movies: List<MovieItem>) : HomeRow()

    /** Each entry is shown as its own row under the category's heading. */
    data class Category(val movie: Shortcut, val entries: List<Entry>) : HomeRow()
    data class Entry(val movies: List<MovieItem>)
}
