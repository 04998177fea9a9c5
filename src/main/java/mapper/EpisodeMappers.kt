/*
 * Builds episode lists, seasons and playable sources from server responses.
 */
package mapper

import com.talbetix.data.model.response.EpisodeDetailResponse
import com.talbetix.data.model.response.ListSeasonResponse
import com.talbetix.data.model.response.MovieListResponse
import com.talbetix.domain.model.Episode
import com.talbetix.domain.model.EpisodeSource
import com.talbetix.domain.model.Season
import com.talbetix.domain.model.StreamUrl
import com.talbetix.domain.model.SubtitleSource
import com.talbetix.domain.type.Quality

/** A movie's playable entries, numbered from 1, with their saved positions. */
class EpisodeMapper : Mapper<MovieListResponse, EpisodeMapper.Episodes> {
    class Episodes(val episodes: List<Episode>)

    override fun map(i: MovieListResponse) =
        Episodes(i.items.mapIndexed { n, it -> Episode(it.id, 0, n + 1L, it.runtime, it.position, it.position.takeIf { p -> p > 0 }, false, false) })
}

class SeasonMapper : Mapper<ListSeasonResponse, SeasonMapper.Seasons> {
    class Seasons(val seasons: List<Season>)

    override fun map(i: ListSeasonResponse) = Seasons(i.seasons.map { s ->
        Season(s.id, s.number, s.episodes.map {
            // The second value of the position pair is kept only when the position is above 0;
            // otherwise it is null.
            Episode(it.id, s.id, it.number, it.runtime, it.position, it.position.takeIf { p -> p > 0 }, it.watched, it.current)
        })
    })
}

class EpisodeDetailMapper : Mapper<EpisodeDetailResponse, EpisodeSource> {
    override fun map(i: EpisodeDetailResponse) = EpisodeSource(
        i.movieId, i.id, i.season, i.episode, i.duration,
        i.streams.map { StreamUrl(it.url, Quality.valueOf(it.quality)) },
        i.subtitles.map { SubtitleSource(it.id, i.id, it.language, it.label, it.url, it.isDefault) }
    )
}
