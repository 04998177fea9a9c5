/*
 * Turns continue-watch data, from the server or from the local table, into a Movie that carries
 * its season, episode and saved position. It also copies a server entry field by field into the
 * local entity.
 */
package mapper

import com.talbetix.data.local.entity.ContinueWatch
import com.talbetix.data.model.response.ContinueWatchResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.domain.model.Movie

/**
 * One mapper shared by both continue-watch mappers.
 */
private val movieMapper = MovieMapper()

/** A continue-watch entry as a Movie carrying its season, episode and saved position. */
private fun entry(movieId: Long, season: Int, episode: Int, position: Long, movie: MovieResponse?) =
    (movie?.let(movieMapper::map) ?: Movie()).copy(id = movieId, season = season, episode = episode, position = position)

class ContinueWatchMapper : Mapper<ContinueWatchResponse, Movie> {
    // The saved duration becomes the Movie's position, the value play sends on.
    override fun map(i: ContinueWatchResponse) = entry(i.movieId, i.season, i.episode, i.savedDuration, i.movie)
}

class ContinueLocalWatchMapper : Mapper<ContinueWatch, Movie> {
    override fun map(i: ContinueWatch) = entry(i.movieId, i.season, i.episode, i.savedDuration, i.movie)
}

/**
 * Copies every field in constructor order, so the order must match ContinueWatch.
 */
class ContinueWatchEntityMapper : Mapper<ContinueWatchResponse, ContinueWatch> {
    override fun map(i: ContinueWatchResponse) = ContinueWatch(
        i.id, i.accountId, i.movieId, i.episodeId, i.season, i.episode, i.duration, i.savedDuration,
        i.quality, i.createdAt, i.updatedAt, i.movie
    )
}
