/*
 * Runs the domain use cases over the real repository implementations, which setUp wires to one
 * MockWebServer, an in-memory Room database and the app preferences. Each test queues responses
 * with reply in request order, then checks the result together with the requests the server
 * recorded, taken one at a time by path(). signIn writes a stored login straight into the
 * preferences to switch the signed-in code paths on. A new test instance, and so new fields, is
 * created for each test.
 */
package com.talbetix.domain

import androidx.core.content.edit
import androidx.room.Room
import api.ApiService
import api.TextApi
import config.AppKeys
import com.talbetix.data.local.AppDatabase
import com.talbetix.data.local.entity.ContinueWatch
import com.talbetix.data.repository.implement.MovieRepositoryImpl
import com.talbetix.data.repository.implement.SettingRepositoryImpl
import com.talbetix.data.repository.implement.UserRepositoryImpl
import com.talbetix.data.utils.DataUtils
import com.talbetix.domain.model.EpisodeSource
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.domain.type.PageType
import com.talbetix.domain.usecase.movie.ContinueWatchUseCase
import com.talbetix.domain.usecase.movie.GetContinueWatchListUseCase
import com.talbetix.domain.usecase.movie.GetMovieDetailUseCase
import com.talbetix.domain.usecase.movie.GetMoviesUseCase
import com.talbetix.domain.usecase.setting.IpInfoUseCase
import com.talbetix.domain.usecase.setting.LatestVersionUseCase
import com.talbetix.domain.usecase.user.LogoutUseCase
import endpoint.ApiEndpoints
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import mapper.ContinueLocalWatchMapper
import mapper.ContinueWatchEntityMapper
import mapper.ContinueWatchMapper
import mapper.LatestVersionMapper
import mapper.MovieMapper
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import model.ContinueWatchParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preference.EncryptedPreference
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import storage.AppPreferences

/** The domain's use cases through the real repositories and Room, against a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class UseCaseTest {
    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = AppPreferences(context)
    /**
     * allowMainThreadQueries lets test bodies read DAOs directly on the runBlocking thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private lateinit var movies: MovieRepositoryImpl
    private lateinit var users: UserRepositoryImpl
    private lateinit var settings: SettingRepositoryImpl

    @Before
    fun setUp() {
        server.start()
        // edit(commit = true) writes synchronously, so the stored base URL is in place before any
        // repository call.
        prefs.sharedPreferences.edit(commit = true) { putString(ApiEndpoints.baseUrlKey(), server.url("/").toString()) }
        // Retrofit gets no custom OkHttpClient, so no retry interceptor or authenticator sits
        // between the use cases and the server.
        val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(MoshiConverterFactory.create(DataUtils.moshi)).build()
        val api = retrofit.create(ApiService::class.java)
        movies = MovieRepositoryImpl(
            api, prefs, db.watchListDao(), db.historyDao(), db.continueWatchDao(), context,
            CoroutineScope(SupervisorJob()), DataUtils.moshi
        )
        users = UserRepositoryImpl(api, prefs, db.watchListDao())
        settings = SettingRepositoryImpl(api, retrofit.create(TextApi::class.java), prefs)
    }

    @After
    fun tearDown() {
        server.close()
        db.close()
    }

    /**
     * Queues a response; the status defaults to 200.
     */
    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse(code = code, body = body))

    /**
     * The stored login has a user and both tokens. commit makes it readable at once.
     */
    private fun signIn() = prefs.sharedPreferences.edit(commit = true) {
        putString(ApiEndpoints.loginKey(), """{"user":{"id":1,"username":"u","email":"e"},"data":{"token":{"token":"a"},"refreshToken":{"token":"r"}}}""")
    }

    /**
     * Takes the next recorded request's path. If nothing arrives within five seconds, the !! fails
     * the test.
     */
    private fun path() = server.takeRequest(5, TimeUnit.SECONDS)!!.url.encodedPath

    @Test
    fun moviesPageTypePicksTheList() = runBlocking {
        val useCase = GetMoviesUseCase(movies, MovieMapper())
        val paths = mapOf(
            PageType.POPULAR to "/movies/popular/tv",
            PageType.TOP_RATED to "/movies/trending/tv/day",
            PageType.NEW_MOVIES to "/movies/newest/tv"
        )
        paths.forEach { (pageType, path) ->
            reply("""{"items":[{"id":3,"name":"S","hasEpisodes":1}]}""")
            val page = useCase(MediaType.TV_SERIES, pageType, 2, 10).getOrThrow()
            val request = server.takeRequest()
            assertEquals(path, request.url.encodedPath)
            assertEquals("2", request.url.queryParameter("page"))
            assertEquals("10", request.url.queryParameter("limit"))
            assertEquals(2 to 10, page.page to page.perPage)
            assertEquals(listOf(Movie(3, "S", type = MediaType.TV_SERIES)), page.movies)
        }
    }

    @Test
    fun movieDetailLooksUpTheWatchListOnlyWhenSignedIn() = runBlocking {
        val useCase = GetMovieDetailUseCase(movies, MovieMapper(), users)
        reply("""{"id":5,"name":"M","hasEpisodes":0}""")
        assertFalse(useCase(5).getOrThrow().inWatchList)
        assertEquals(1, server.requestCount)
        assertEquals("/movies/5", path())

        signIn()
        reply("""{"id":5,"name":"M","hasEpisodes":0}""")
        reply("""{"ids":[4,5]}""")
        val movie = useCase(5).getOrThrow()
        assertTrue(movie.inWatchList)
        assertEquals(MediaType.MOVIE, movie.type)
        // Skips past the detail request to reach the watch-list request.
        path()
        assertEquals("/watchlist/contains", path())

        reply("""{"id":5,"name":"M","hasEpisodes":0}""")
        reply("""{"ids":[4]}""")
        assertFalse(useCase(5).getOrThrow().inWatchList)
    }

    @Test
    fun continueWatchListCachesTheRemoteListAndReadsItBack() = runBlocking {
        val useCase = GetContinueWatchListUseCase(movies, ContinueWatchMapper(), ContinueLocalWatchMapper(), ContinueWatchEntityMapper())
        // A local read of the empty database gives no entries and sends nothing.
        assertEquals(emptyList<Movie>(), useCase(true).getOrThrow().entries)

        reply("""[{"id":1,"accountId":1,"movieId":7,"episodeId":70,"season":2,"episode":3,"duration":9000,""" +
            """"savedDuration":300,"quality":3,"createdAt":1,"updatedAt":2,"movie":{"id":7,"name":"M","hasEpisodes":1}}]""")
        val remote = useCase(false).getOrThrow()
        val expected = listOf(Movie(7, "M", type = MediaType.TV_SERIES, season = 2, episode = 3, position = 300))
        assertEquals(expected, remote.entries)
        // The row heading's name is the card layout id.
        assertEquals(ApiEndpoints.cardLayoutId(), remote.movie.name)
        assertEquals(listOf(7L), db.continueWatchDao().getAll().map { it.movieId })

        val local = useCase(true).getOrThrow()
        assertEquals(expected, local.entries)
        assertEquals(remote.movie, local.movie)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun continueWatchSkipsGuestsAndNegativeValues() = runBlocking {
        val useCase = ContinueWatchUseCase(movies, users)
        val source = EpisodeSource(7, 70, 2, 3, 9000, emptyList(), null)
        assertTrue(useCase(ContinueWatchParams(source, 300, 3, null)).isSuccess)
        signIn()
        assertTrue(useCase(ContinueWatchParams(source, -1, 0, null)).isSuccess)
        assertTrue(useCase(ContinueWatchParams(source.copy(episodeId = -1), 300, 3, null)).isSuccess)
        // The save runs in the background: give a wrongly started one time to arrive.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))

        reply("""{"id":1,"accountId":1,"movieId":7,"episodeId":70,"season":2,"episode":3,"duration":9000,""" +
            """"savedDuration":300,"quality":3,"createdAt":1,"updatedAt":2}""")
        // In the body, savedDuration 300 comes from the position and quality 3 from the percent.
        assertTrue(useCase(ContinueWatchParams(source, 300, 3, Movie(7, "M", type = MediaType.TV_SERIES))).isSuccess)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/continue-watch", request.url.encodedPath)
        val body = request.body!!.utf8()
        listOf("\"movieId\":7", "\"episodeId\":70", "\"savedDuration\":300", "\"quality\":3", "\"duration\":9000")
            .forEach { assertTrue(body, body.contains(it)) }
        // Polls up to 500 times at 10 ms intervals, about five seconds, for the background save to
        // reach Room.
        repeat(500) { if (db.continueWatchDao().getAll().isEmpty()) Thread.sleep(10) }
        assertEquals(1, db.continueWatchDao().getAll().single().movie!!.hasEpisodes)
    }

    @Test
    fun ipInfoCachedOnlyGivesTheStoredCountryWithoutARequest() = runBlocking {
        prefs.sharedPreferences.edit(commit = true) { putString(AppKeys.ipKey, "NO") }
        // EncryptedPreference wraps the same SharedPreferences, so it sees the value just
        // committed.
        assertEquals("NO", IpInfoUseCase(EncryptedPreference(prefs.sharedPreferences), settings)(true))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun logoutClearsTheContinueWatchCacheOnlyOnSuccess() = runBlocking {
        val useCase = LogoutUseCase(movies, users)
        // The row's movie is null; only the row count matters here.
        db.continueWatchDao().insertAll(listOf(ContinueWatch(1, 1, 7, 70, 1, 1, 9000, 300, 3, 1, 2, null)))
        assertTrue(useCase().isFailure)
        assertEquals(1, db.continueWatchDao().getAll().size)

        signIn()
        reply("")
        assertTrue(useCase().isSuccess)
        assertEquals("/auth/logout", path())
        assertEquals(0, db.continueWatchDao().getAll().size)
        assertFalse(users.isLoggedIn())
    }

    @Test
    fun latestVersionMarksTheCheckOnlyWhenAsked() = runBlocking {
        val useCase = LatestVersionUseCase(settings, LatestVersionMapper())
        reply("""{"versionCode":12,"isEnabled":true,"downloadUrl":"app.apk"}""")
        val version = useCase.getLatestVersion(false).getOrThrow()
        assertEquals(Triple(12, true, "app.apk"), Triple(version.versionCode, version.isEnabled, version.downloadUrl))
        assertEquals("/version/latest", path())
        assertFalse(prefs.sharedPreferences.contains("last_checked"))

        reply("", 500)
        assertTrue(useCase.getLatestVersion(true).isFailure)
        assertTrue(prefs.sharedPreferences.getLong("last_checked", 0) > 0)
    }
}
