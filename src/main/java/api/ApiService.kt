/*
 * Declares the HTTP calls that Retrofit turns into suspend requests: session, account, watch-list
 * and progress calls, and reads of home rows, lists, details, seasons, episodes, avatars and
 * settings. Bodies and replies pass through the converter of the Retrofit instance. A call that
 * returns a model throws on a non-2xx status, while a call that returns Response<Unit> hands the
 * status back instead.
 */
package api

import com.talbetix.data.model.request.AddToWatchListRequest
import com.talbetix.data.model.request.ChangePasswordRequest
import com.talbetix.data.model.request.ContinueWatchRequest
import com.talbetix.data.model.request.LoginCodeRequest
import com.talbetix.data.model.request.LoginRequest
import com.talbetix.data.model.request.LogoutRequest
import com.talbetix.data.model.request.RefreshTokenRequest
import com.talbetix.data.model.request.RegisterRequest
import com.talbetix.data.model.request.UpdateUserInfoRequest
import com.talbetix.data.model.response.AllSettingsResponse
import com.talbetix.data.model.response.ContinueWatchResponse
import com.talbetix.data.model.response.EpisodeDetailResponse
import com.talbetix.data.model.response.HomeListResponse
import com.talbetix.data.model.response.InWatchlistResponse
import com.talbetix.data.model.response.ListAvatarsResponse
import com.talbetix.data.model.response.ListSeasonResponse
import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.MovieListResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.model.response.PageDataResponse
import com.talbetix.data.model.response.RefreshTokenResponse
import com.talbetix.data.model.response.UserInfoResponse
import com.talbetix.data.model.response.UserResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The app's API; every call takes its full URL (base URL + ApiEndpoints path). */
interface ApiService {
    @POST
    suspend fun refresh(@Url url: String, @Body body: RefreshTokenRequest): RefreshTokenResponse

    /**
     * login, loginWithCode and register all answer with LoginResponse, so each way of signing in
     * yields the same user and token pair.
     */
    @POST
    suspend fun login(@Url url: String, @Body body: LoginRequest): LoginResponse

    @POST
    suspend fun loginWithCode(@Url url: String, @Body body: LoginCodeRequest): LoginResponse

    @POST
    suspend fun register(@Url url: String, @Body body: RegisterRequest): LoginResponse

    /**
     * Response<Unit> lets the caller check isSuccessful instead of catching an exception, and the
     * body is not used.
     */
    @POST
    suspend fun logout(@Url url: String, @Body body: LogoutRequest): Response<Unit>

    @POST
    suspend fun changePassword(@Url url: String, @Body body: ChangePasswordRequest): Response<Unit>

    @POST
    suspend fun updateUserInfo(@Url url: String, @Body body: UpdateUserInfoRequest): UserResponse

    /**
     * The body is a bare JSON array of movie ids, not an object, and the reply lists ids under
     * ids.
     */
    @POST
    suspend fun inWatchlist(@Url url: String, @Body ids: List<Long?>): InWatchlistResponse

    @POST
    suspend fun continueWatch(@Url url: String, @Body body: ContinueWatchRequest): ContinueWatchResponse

    /**
     * No return type is declared, so nothing is decoded, but a non-2xx status still throws.
     */
    @POST
    suspend fun addToWatchList(@Url url: String, @Body body: AddToWatchListRequest)

    @GET
    suspend fun getUserInfo(@Url url: String): UserInfoResponse

    /**
     * orderBy, page and limit become query parameters on the given URL, and the reply carries the
     * items and the page number.
     */
    @GET
    suspend fun getWatchList(
        @Url url: String,
        @Query("orderBy") orderBy: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): PageDataResponse<MovieResponse>

    /**
     * Each map entry becomes one query parameter, so filters can vary per call without new
     * methods. An empty map adds no parameters.
     */
    @GET
    suspend fun getList(@Url url: String, @QueryMap queries: Map<String, String>): MovieListResponse

    @GET
    suspend fun getTopSearch(@Url url: String, @Query("page") page: Int, @Query("limit") limit: Int): MovieListResponse

    @GET
    suspend fun getHome(@Url url: String): HomeListResponse

    @GET
    suspend fun getMovieDetail(@Url url: String): MovieResponse

    @GET
    suspend fun getEpisodeDetail(@Url url: String): EpisodeDetailResponse

    /**
     * getListSeason and getListEpisode send the same movieId and season queries but decode
     * different shapes.
     */
    @GET
    suspend fun getListSeason(@Url url: String, @Query("movieId") movieId: Long, @Query("season") season: Int): ListSeasonResponse

    @GET
    suspend fun getListEpisode(@Url url: String, @Query("movieId") movieId: Long, @Query("season") season: Int): MovieListResponse

    /**
     * Unlike the other list calls, this reply is a bare JSON array and not an object with items.
     */
    @GET
    suspend fun getContinueWatch(
        @Url url: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<ContinueWatchResponse>

    @GET
    suspend fun getAvatars(@Url url: String): ListAvatarsResponse

    @GET
    suspend fun getAllSettings(@Url url: String): AllSettingsResponse

    /**
     * Neither DELETE call has a body or query, so the entry to remove must be named in the URL.
     * This call reports a failed status through Response<Unit>, while removeFromWatchList throws.
     */
    @DELETE
    suspend fun removeContinueWatch(@Url url: String): Response<Unit>

    @DELETE
    suspend fun removeFromWatchList(@Url url: String)
}
