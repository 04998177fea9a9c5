/*
 * Holds the API paths and preference keys used across the app, and fetches an episode's source.
 */
package endpoint

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Keys, paths and formats of the app's API and preferences. */
object ApiEndpoints {
    /**
     * Name of the header that carries a retry count.
     */
    const val manualRetriesHeaderName = "X-Retry-Count"
    fun tokenType() = "Bearer"
    fun baseUrlKey() = "base_url"

    fun loginKey() = "login"
    fun versionKey() = "version_code"
    fun sourceTypeKey() = "source_type"
    fun playerKey() = "setting_player"
    fun downloaderKey() = "setting_downloader"
    fun contactKey() = "setting_contact"
    fun intKey() = "setting_int"

    /**
     * Paths are relative and are added to a base URL.
     */
    fun refreshTokenUrl() = "auth/refresh"
    fun loginPath() = "auth/login"
    fun loginWithCodePath() = "auth/login-code"
    fun registerPath() = "auth/register"
    fun logoutPath() = "auth/logout"

    fun changePasswordPath() = "user/password"
    fun updateUserInfoPath() = "user/profile"
    fun userInfoPath() = "user/me"
    fun avatarsPath() = "avatars"

    fun watchListPath() = "watchlist"
    fun inWatchlistPath() = "watchlist/contains"
    fun addToWatchListPath() = "watchlist/add"
    fun removeFromWatchListPath() = "watchlist/"

    fun homePath() = "home"
    fun searchPath() = "movies/search"
    fun topSearchPath() = "movies/top-search"
    /**
     * Paths that end in a slash take an id or segment after them.
     */
    fun movieDetailPath() = "movies/"
    fun listSeasonPath() = "seasons"
    fun episodeDetailPath() = "episodes/"
    fun trendingPath() = "movies/trending/"
    fun popularPath() = "movies/popular/"
    fun newestPath() = "movies/newest/"
    fun continueWatchPath() = "continue-watch"

    fun allSettingsUrl() = "settings"
    fun versionUrl() = "version/latest"
    fun versionUrlFormat() = "version/%s"

    fun cardLayoutId() = "Continue Watching"
    fun listLayoutId() = "list"
    fun primaryEndpoint() = "player_primary"
    fun secondaryEndpoint() = "player_secondary"
    fun backupEndpoint() = "player_backup"

    /**
     * Trims and parses: " 12 " gives 12, while null or "abc" gives 0.
     */
    fun parseInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    /**
     * One client, created on first use and shared by every call.
     */
    private val client by lazy { OkHttpClient() }

    /** The episode's source JSON from the server, or "" when it cannot be had. */
    suspend fun loadEpisodeSource(baseUrl: String, id: Long, context: Context): String = withContext(Dispatchers.IO) {
        // Any exception becomes "", as does a response that is not successful.
        runCatching {
            // With base B and id 42, the URL is B + "episodes/42/source", so B must end with a
            // slash.
            val request = Request.Builder().url(baseUrl + episodeDetailPath() + id + "/source").build()
            client.newCall(request).execute().use { if (it.isSuccessful) it.body.string() else "" }
        }.getOrDefault("")
    }
}
