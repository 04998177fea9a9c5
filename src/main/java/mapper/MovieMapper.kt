/*
 * Maps movies to and from server responses, and maps a page of items with any item mapper.
 */
package mapper

import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.model.response.PageDataResponse
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import model.WatchListPage

/** hasEpisodes == 1 marks a series. */
class MovieMapper : Mapper<MovieResponse, Movie> {
    /**
     * Only hasEpisodes 1 gives TV_SERIES, so 0 or 2 both give MOVIE; only isUpcoming 1 counts as
     * upcoming.
     */
    override fun map(i: MovieResponse) = Movie(
        i.id, i.name, i.posterUrl, i.thumbnailUrl, i.trailerYoutubeId, i.year,
        if (i.hasEpisodes == 1) MediaType.TV_SERIES else MediaType.MOVIE, i.isUpcoming == 1
    )

    /** The way back, for a movie kept in the local history. */
    fun toResponse(m: Movie) = MovieResponse(
        m.id, m.name, m.posterUrl, m.thumbnailUrl, if (m.type == MediaType.TV_SERIES) 1 else 0,
        if (m.isUpcoming) 1 else 0, m.trailerYoutubeId, m.year
    )
}

class MoviePageMapper<I, O, M : Mapper<I, O>>(private val item: M) : Mapper<PageDataResponse<I>, WatchListPage<O>> {
    /**
     * Keeps the page number and maps each item in order.
     */
    override fun map(i: PageDataResponse<I>) = WatchListPage(i.page, item.mapList(i.items))
}
