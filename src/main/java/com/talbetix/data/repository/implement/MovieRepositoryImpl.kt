/*
 * Serves movie lists, details, episodes, watch list, continue-watch progress and viewing history
 * by combining remote calls through ApiService with local DAO storage, wrapping each result in a
 * Resource. Remote reads go straight from the API to the caller, while local reads, inserts and
 * deletes go straight to the DAOs. Only continueWatch pushes a remote response into local storage,
 * and it does so on a background job held in the shared job field, so each new call cancels the
 * previous pending upload. removeContinueWatch deletes the local row before contacting the server.
 */
package com.talbetix.data.repository.implement

import android.content.Context
import storage.StoredSettings
import com.talbetix.common.exception.ApiException
import com.talbetix.common.exception.SourceException
import com.talbetix.data.local.dao.ContinueWatchDao
import com.talbetix.data.model.request.AddToWatchListRequest
import com.talbetix.data.model.request.ContinueWatchRequest
import com.talbetix.data.model.response.ContinueWatchResponse
import com.talbetix.data.model.response.EpisodeDetailResponse
import com.talbetix.data.model.response.HomeResponse
import com.talbetix.data.model.response.ListSeasonResponse
import com.talbetix.data.model.response.MovieListResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.utils.DataUtils.handleApi
import com.talbetix.data.extension.launchIO
import dao.HistoryDao
import dao.WatchListDao
import com.talbetix.data.local.entity.ContinueWatch
import entity.HistoryItem
import entity.WatchListItem
import repository.MovieRepository
import api.ApiService
import storage.AppPreferences
import resource.Resource
import com.squareup.moshi.Moshi
import endpoint.ApiEndpoints
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Every call runs inside handleApi. Remote URLs are built on each call by prefixing an
 * ApiEndpoints path with StoredSettings.baseUrl(preferences), so a changed preference applies to the next request.
 */
class MovieRepositoryImpl(
    private val api: ApiService,
    private val preferences: AppPreferences,
    private val watchListDao: WatchListDao,
    private val historyDao: HistoryDao,
    private val continueWatchDao: ContinueWatchDao,
    private val context: Context,
    private val scope: CoroutineScope,
    private val moshi: Moshi
) : MovieRepository {
    /**
     * Holds the most recently launched continue-watch upload so that the next continueWatch call
     * can cancel it. It is null until the first upload and is reassigned on every call.
     */
    private var job: Job? = null

    override suspend fun search(
        keyword: String,
        page: Int,
        limit: Int
    ): Resource<MovieListResponse> {
        return handleApi {
            val url = StoredSettings.baseUrl(preferences) + ApiEndpoints.searchPath()
            // Every query value is sent as a string, so page 2 and limit 20 become "2" and "20",
            // and the keyword passes through unchanged.
            val params = mapOf(
                "page" to page.toString(),
                "limit" to limit.toString(),
                "keyword" to keyword
            )
            Resource.ResourceSuccess(api.getList(url, params))
        }
    }

    override suspend fun getTopSearch(): Resource<MovieListResponse> {
        // The caller cannot choose the values here: the fixed arguments 1 and 30 are passed on
        // every call.
        return handleApi {
            Resource.ResourceSuccess(
                api.getTopSearch(
                    StoredSettings.baseUrl(preferences) + ApiEndpoints.topSearchPath(),
                    1,
                    30
                )
            )
        }
    }

    override suspend fun getHomeData(): Resource<List<HomeResponse>> {
        return handleApi {
            val response = api.getHome(
                url = StoredSettings.baseUrl(preferences) + ApiEndpoints.homePath(),
            )
            // A response whose data is null still yields a success, with an empty list instead of
            // null.
            Resource.ResourceSuccess(response.data.orEmpty())
        }
    }

    override suspend fun getMovieDetail(id: Long): Resource<MovieResponse> {
        return handleApi {
            Resource.ResourceSuccess(
                api.getMovieDetail(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.movieDetailPath() + id,
                )
            )
        }
    }

    override suspend fun getListEpisode(id: Long): Resource<MovieListResponse> {
        // Reuses listSeasonPath rather than an episode-specific path and always passes 1 as the
        // third argument alongside the movie id.
        return handleApi {
            Resource.ResourceSuccess(
                api.getListEpisode(
                    StoredSettings.baseUrl(preferences) + ApiEndpoints.listSeasonPath(),
                    id,
                    1
                )
            )
        }
    }

    override suspend fun getEpisodeDetail(id: Long): Resource<EpisodeDetailResponse> {
        return handleApi {
            // A stored value of 1 selects the API endpoint, anything else resolves the episode from the source
            val useApi = preferences.getLong(ApiEndpoints.sourceTypeKey(), 0L) == 1L
            // A missing preference reads as 0, so this branch runs unless the stored value is
            // exactly 1. loadEpisodeSource returns the episode as a JSON string built from the
            // base URL and id.
            if (!useApi) {
                val baseUrl = StoredSettings.baseUrl(preferences)
                val response =
                    ApiEndpoints.loadEpisodeSource(baseUrl, id, context)
                // A blank string yields a ResourceError carrying a SourceException instead of a
                // thrown exception. A non-blank string that Moshi parses to null, such as the JSON
                // literal null, throws ApiException inside handleApi.
                if (response.isNotBlank()) {
                    Resource.ResourceSuccess(moshi.adapter(EpisodeDetailResponse::class.java)
                        .fromJson(response) ?: throw ApiException())
                } else Resource.ResourceError(SourceException(response))
            } else {
                // Same id concatenation as getMovieDetail, applied to episodeDetailPath.
                Resource.ResourceSuccess(
                    api.getEpisodeDetail(
                        url = StoredSettings.baseUrl(preferences) + ApiEndpoints.episodeDetailPath() + id,
                    )
                )
            }
        }
    }

    override suspend fun continueWatch(
        movieId: Long,
        episodeId: Long,
        season: Int,
        duration: Long,
        episode: Int,
        savedDuration: Long,
        quality: Int,
        movie: MovieResponse?
    ): Resource<Unit> {
        return handleApi {
            // Cancelling first means that rapid progress updates leave at most one upload pending
            // from this repository, and only the latest one survives.
            job?.cancel()
            // The job is not joined, so the success returned below only confirms the launch. A
            // failure of the request or of the insert happens inside the job and is not reported
            // through this Resource.
            job = scope.launchIO(30) {
                val request = ContinueWatchRequest(
                    movieId,
                    episodeId,
                    season,
                    duration,
                    episode,
                    savedDuration,
                    quality
                )
                val response = api.continueWatch(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.continueWatchPath(),
                    body = request
                )
                // The local row is filled from the server's response fields rather than from the
                // request, so server-assigned values such as id, accountId and timestamps are
                // stored. The caller's movie, which may be null, is attached as is.
                continueWatchDao.insert(
                    ContinueWatch(
                        id = response.id,
                        accountId = response.accountId,
                        movieId = response.movieId,
                        episodeId = response.episodeId,
                        season = response.season,
                        episode = response.episode,
                        duration = response.duration,
                        savedDuration = response.savedDuration,
                        quality = response.quality,
                        createdAt = response.createdAt,
                        updatedAt = response.updatedAt,
                        movie = movie
                    )
                )
            }
            Resource.ResourceSuccess(Unit)
        }
    }

    /**
     * Reads the server list with page 1 and limit 30 fixed, so at most the first page is fetched.
     */
    override suspend fun getContinueWatchList(): Resource<List<ContinueWatchResponse>> {
        return handleApi {
            Resource.ResourceSuccess(
                api.getContinueWatch(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.continueWatchPath(),
                    page = 1,
                    limit = 30
                )
            )
        }
    }

    override suspend fun getLocalContinueWatchList(): Resource<List<ContinueWatch>> {
        return handleApi {
            // Returns only what earlier continueWatch or replaceContinueWatchList calls stored
            // locally, with no network call.
            Resource.ResourceSuccess(continueWatchDao.getAll())
        }
    }

    override suspend fun removeContinueWatch(movieId: Long): Resource<Unit> {
        return handleApi {
            // The local row is deleted before the remote call. If the server call throws or fails,
            // the local entry is already gone.
            continueWatchDao.deleteByMovieId(movieId)
            val response = api.removeContinueWatch(
                url = StoredSettings.baseUrl(preferences) + ApiEndpoints.continueWatchPath() + "/${movieId}",
            )
            // An unsuccessful HTTP status is turned into an HttpException thrown inside handleApi,
            // so it follows the same error path as a network failure.
            if (response.isSuccessful) Resource.ResourceSuccess(Unit) else throw HttpException(
                response
            )
        }
    }

    override suspend fun replaceContinueWatchList(continueWatchResponse: List<ContinueWatch>): Resource<Unit> {
        return handleApi {
            // Replaces the whole local continue-watch table with the given list, for example one
            // built from getContinueWatchList.
            continueWatchDao.replaceAll(continueWatchResponse)
            Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun getTrending(
        type: String?,
        page: Int,
        limit: Int,
    ): Resource<MovieListResponse> {
        return handleApi {
            Resource.ResourceSuccess(
                api.getList(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.trendingPath() + type + "/" + "day",
                    queries = mapOf(
                        "page" to page.toString(),
                        "limit" to limit.toString(),
                    )
                )
            )
        }
    }

    override suspend fun getPopular(
        type: String?,
        page: Int,
        limit: Int,
    ): Resource<MovieListResponse> {
        return handleApi {
            Resource.ResourceSuccess(
                api.getList(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.popularPath() + type,
                    queries = mapOf(
                        "page" to page.toString(),
                        "limit" to limit.toString(),
                    )
                )
            )
        }
    }

    override suspend fun getNewest(
        type: String?,
        page: Int,
        limit: Int,
    ): Resource<MovieListResponse> {
        return handleApi {
            Resource.ResourceSuccess(
                api.getList(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.newestPath() + type,
                    queries = mapOf(
                        "page" to page.toString(),
                        "limit" to limit.toString(),
                    )
                )
            )
        }
    }

    override suspend fun addToWatchList(movieId: Long): Resource<Unit> {
        return handleApi {
            // The response is discarded: success means only that the call did not throw.
            api.addToWatchList(
                url = StoredSettings.baseUrl(preferences) + ApiEndpoints.addToWatchListPath(),
                body = AddToWatchListRequest(movieId)
            )
            return@handleApi Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun removeFromWatchList(movieId: Long): Resource<Unit> {
        return handleApi {
            // The movie id is concatenated directly after removeFromWatchListPath, and the result
            // is ignored as in addToWatchList.
            api.removeFromWatchList(
                url = StoredSettings.baseUrl(preferences) + ApiEndpoints.removeFromWatchListPath() + movieId,
            )
            return@handleApi Resource.ResourceSuccess(Unit)
        }
    }

    /**
     * This overload only writes to local storage and sends nothing to the server.
     */
    override suspend fun addToWatchList(watchListItem: WatchListItem): Resource<Unit> {
        return handleApi {
            watchListDao.insert(watchListItem)
            Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun removeFromLocalWatchList(accountId: Long): Resource<Unit> {
        return handleApi {
            // Removes every local watch-list row that the DAO matches by the given value, in one
            // call.
            watchListDao.deleteAll(accountId)
            Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun checkInLocalWatchList(accountId: Long): Resource<Boolean> {
        return handleApi {
            // Any count above zero reports true, so duplicate rows still read as a single true.
            Resource.ResourceSuccess(watchListDao.count(accountId).run { this > 0 })
        }
    }

    override suspend fun getListSeason(id: Long, season: Int): Resource<ListSeasonResponse> {
        // Fetches one season's list for the movie, with the season passed through unchanged.
        return handleApi {
            Resource.ResourceSuccess(
                api.getListSeason(
                    url = StoredSettings.baseUrl(preferences) + ApiEndpoints.listSeasonPath(),
                    movieId = id,
                    season = season
                )
            )
        }
    }

    override suspend fun addToHistory(item: HistoryItem): Resource<Unit> {
        return handleApi {
            historyDao.insert(item)
            Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun getHistory(keyword: String?): Resource<List<HistoryItem>> {
        return handleApi {
            // A null keyword pages through all history, while any non-null keyword, including an
            // empty string, goes to search. Both branches read only the first 30 rows at offset 0.
            val data = if (keyword == null) historyDao.getPage(
                limit = 30,
                offset = 0
            ) else historyDao.search(keyword, limit = 30, offset = 0)
            Resource.ResourceSuccess(data)
        }
    }

    override suspend fun clearHistory(): Resource<Unit> {
        return handleApi {
            // Clears all local history in one call, with no account or keyword filter.
            historyDao.deleteAll()
            Resource.ResourceSuccess(Unit)
        }
    }
}
