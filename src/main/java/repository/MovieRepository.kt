/*
 * Declares the movie data operations the domain layer calls: search, home rows, movie and episode
 * detail, season lists, ranked lists, continue-watch, watch list and search history. Every
 * operation returns a Resource. Continue-watch and the watch list each have a remote form and a
 * local form. getLocalContinueWatchList and replaceContinueWatchList work on stored ContinueWatch
 * rows. The other continue-watch calls work on server responses.
 */
package repository

import com.talbetix.data.local.entity.ContinueWatch
import com.talbetix.data.model.response.ContinueWatchResponse
import com.talbetix.data.model.response.EpisodeDetailResponse
import com.talbetix.data.model.response.HomeResponse
import com.talbetix.data.model.response.ListSeasonResponse
import com.talbetix.data.model.response.MovieListResponse
import com.talbetix.data.model.response.MovieResponse
import entity.HistoryItem
import entity.WatchListItem
import resource.Resource

interface MovieRepository {
    suspend fun search(keyword: String, page: Int, limit: Int): Resource<MovieListResponse>
    suspend fun getTopSearch(): Resource<MovieListResponse>
    suspend fun getHomeData(): Resource<List<HomeResponse>>
    suspend fun getMovieDetail(id: Long): Resource<MovieResponse>
    suspend fun getListEpisode(id: Long): Resource<MovieListResponse>
    suspend fun getEpisodeDetail(id: Long): Resource<EpisodeDetailResponse>
    /**
     * Saves a playback point, with an optional movie attached. In the tests, savedDuration carries
     * the position in milliseconds and quality carries the watched percent, for example 59999 and
     * 49 for 59,999 of 120,000 ms.
     */
    suspend fun continueWatch(
        movieId: Long,
        episodeId: Long,
        season: Int,
        duration: Long,
        episode: Int,
        savedDuration: Long,
        quality: Int,
        movie: MovieResponse?
    ): Resource<Unit>
    suspend fun getContinueWatchList(): Resource<List<ContinueWatchResponse>>
    suspend fun getLocalContinueWatchList(): Resource<List<ContinueWatch>>
    suspend fun removeContinueWatch(movieId: Long): Resource<Unit>
    suspend fun replaceContinueWatchList(continueWatchResponse: List<ContinueWatch>): Resource<Unit>
    /**
     * type may be null. page and limit reach the server as query parameters, as the use-case tests
     * check for each list.
     */
    suspend fun getTrending(type: String?, page: Int, limit: Int): Resource<MovieListResponse>
    suspend fun getPopular(type: String?, page: Int, limit: Int): Resource<MovieListResponse>
    suspend fun getNewest(type: String?, page: Int, limit: Int): Resource<MovieListResponse>
    /**
     * There are two overloads. This one takes a movie id; the one taking a WatchListItem works
     * with the local list.
     */
    suspend fun addToWatchList(movieId: Long): Resource<Unit>
    suspend fun removeFromWatchList(movieId: Long): Resource<Unit>
    suspend fun addToWatchList(watchListItem: WatchListItem): Resource<Unit>
    suspend fun removeFromLocalWatchList(accountId: Long): Resource<Unit>
    suspend fun checkInLocalWatchList(accountId: Long): Resource<Boolean>
    suspend fun getListSeason(id: Long, season: Int): Resource<ListSeasonResponse>
    suspend fun addToHistory(item: HistoryItem): Resource<Unit>
    /**
     * keyword is nullable.
     */
    suspend fun getHistory(keyword: String?): Resource<List<HistoryItem>>
    suspend fun clearHistory(): Resource<Unit>
}
