/*
 * Turns a home section into a row kind chosen by its layout string.
 */
package mapper

import com.talbetix.data.model.response.HomeResponse
import com.talbetix.domain.model.Shortcut
import model.HomeRow

/** The row kind follows HomeResponse.layout. */
class HomeMapper(private val movieMapper: MovieMapper) : Mapper<HomeResponse, HomeRow> {
    override fun map(i: HomeResponse): HomeRow {
        // Every row kind except Featured uses this heading.
        val heading = Shortcut(i.name, i.layout, 4)
        val movies = movieMapper.mapList(i.movies)
        // Unknown layouts fall back to a plain movie row.
        return when (i.layout) {
            "featured" -> HomeRow.Featured(movies)
            "continue" -> HomeRow.ContinueWatch(heading, movies)
            "category" -> HomeRow.Category(heading, i.categories.map { HomeRow.Entry(movieMapper.mapList(it.movies)) })
            else -> HomeRow.Movie(heading, movies)
        }
    }
}
