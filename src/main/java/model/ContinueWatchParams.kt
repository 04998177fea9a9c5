package model

import com.talbetix.domain.model.EpisodeSource
import com.talbetix.domain.model.Movie

/** position in milliseconds, percent of the episode's duration; the ids come from the source. */
class ContinueWatchParams(
    val episodeSource: EpisodeSource,
    val position: Long,
    val percent: Int,
    val movie: Movie?
) {
    val movieId get() = episodeSource.movieId
    val episodeId get() = episodeSource.episodeId
    val season get() = episodeSource.season
    val episode get() = episodeSource.episode
    val duration get() = episodeSource.duration
}
