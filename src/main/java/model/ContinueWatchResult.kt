package model

import com.talbetix.domain.model.Movie
import com.talbetix.domain.model.Shortcut

sealed class ContinueWatchResult {
    /** movie is the row's heading, entries the movies to resume. */
    data class Success(val movie: Shortcut, val entries: List<Movie>) : ContinueWatchResult()
}
