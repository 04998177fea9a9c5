/*
 * Exercises the data layer against a local HTTP server and an in-memory Room database. It covers
 * error mapping in handleApi, the retry interceptor, token refresh in TokenAuthenticator, login
 * and logout in UserRepositoryImpl, and the continue-watch DAO. setUp stores the server's URL as
 * the base URL before any client is built, because api() reads it back through StoredSettings.
 * Each test enqueues responses in the order its requests go out, and the server hands them out
 * first in, first out.
 */
package com.talbetix.data

import android.app.Application
import storage.StoredSettings
import androidx.room.Room
import api.ApiService
import com.talbetix.common.exception.ApiException
import com.talbetix.common.exception.ExpireException
import com.talbetix.common.exception.NetworkException
import com.talbetix.common.exception.ValidateException
import com.talbetix.data.local.AppDatabase
import com.talbetix.data.local.entity.ContinueWatch
import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.model.response.TokenData
import com.talbetix.data.model.response.TokenValue
import com.talbetix.data.network.RetryState
import com.talbetix.data.network.TokenAuthenticator
import com.talbetix.data.network.interceptWithRetry
import com.talbetix.data.repository.implement.UserRepositoryImpl
import com.talbetix.data.utils.DataUtils
import endpoint.ApiEndpoints
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.SocketEffect
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import resource.Resource
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import storage.AppPreferences

/** The data layer through its real classes, against a MockWebServer and an in-memory Room database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private val server = MockWebServer()
    private lateinit var prefs: AppPreferences
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        server.start()
        val context = RuntimeEnvironment.getApplication()
        prefs = AppPreferences(context)
        // commit writes synchronously, so StoredSettings.baseUrl already sees the server URL when
        // a test builds api().
        prefs.sharedPreferences.edit().putString(ApiEndpoints.baseUrlKey(), server.url("/").toString()).commit()
        // allowMainThreadQueries permits blocking DAO calls from the Robolectric test thread.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        db.close()
        server.close()
    }

    /**
     * Queues a single response; the body is empty unless one is given.
     */
    private fun respond(code: Int, body: String = "") = server.enqueue(MockResponse.Builder().code(code).body(body).build())

    /**
     * Builds the token JSON that login and refresh responses carry. For example, tokens("new",
     * "r2") gives access token new and refresh token r2, in the shape StoredSettings.login parses.
     */
    private fun tokens(access: String, refresh: String) =
        """{"data":{"token":{"token":"$access"},"refreshToken":{"token":"$refresh"}}}"""

    /**
     * retryOnConnectionFailure(false) stops OkHttp from silently resending. Without it, request
     * counts would not match the enqueued responses, and the dropped connection in
     * handleApiMapsFailures could be retried.
     */
    private fun plainClient() = OkHttpClient.Builder().retryOnConnectionFailure(false).build()

    private fun api() = Retrofit.Builder().baseUrl(StoredSettings.baseUrl(prefs)).client(plainClient())
        .addConverterFactory(MoshiConverterFactory.create(DataUtils.moshi)).build().create(ApiService::class.java)

    private fun get(client: OkHttpClient) = client.newCall(Request.Builder().url(server.url("/user/me")).build()).execute()

    @Test
    fun handleApiMapsFailures() = runBlocking<Unit> {
        val api = api()
        // The cast makes any success fail the test. The detail request uses a full URL built from
        // the base URL, the detail path and id 1.
        suspend fun error() = (DataUtils.handleApi {
            Resource.ResourceSuccess(api.getMovieDetail(StoredSettings.baseUrl(prefs) + ApiEndpoints.movieDetailPath() + 1))
        } as Resource.ResourceError).error
        respond(400, """{"message":"Name taken"}""")
        assertEquals("Name taken", (error() as ApiException).message)
        respond(401)
        assertTrue(error() is ExpireException)
        respond(408)
        assertTrue(error() is ValidateException)
        server.enqueue(MockResponse.Builder().onResponseStart(SocketEffect.ShutdownConnection).build())
        assertTrue(error() is NetworkException)
    }

    @Test
    fun interceptWithRetryRetriesA408AtMostFiveTimes() {
        val state = RetryState()
        // The interceptor bridges into the suspend interceptWithRetry through runBlocking, and
        // both calls share one RetryState.
        val client = plainClient().newBuilder().addInterceptor { runBlocking { interceptWithRetry(it, state) } }.build()
        respond(408)
        respond(408)
        respond(200)
        assertEquals(200, get(client).use { it.code })
        repeat(7) { respond(408) }
        assertEquals(408, get(client).use { it.code })
        assertEquals(9, server.requestCount)
        val sent = List(9) { server.takeRequest().headers[ApiEndpoints.manualRetriesHeaderName] }
        assertEquals(listOf("0", "1", "2", "0", "1", "2", "3", "4", "5"), sent)
        assertEquals(0, state.count)
    }

    /**
     * Stores a login with access token old and refresh token r1, and stamps Bearer old on each
     * call. A 401 therefore reaches TokenAuthenticator, which refreshes through its own plain
     * client. Application interceptors run once per call, so the retried request the authenticator
     * builds keeps its own header.
     */
    private fun authClient(): OkHttpClient {
        val login = LoginResponse(data = TokenData(TokenValue("old"), TokenValue("r1")))
        prefs.sharedPreferences.edit()
            .putString(ApiEndpoints.loginKey(), prefs.moshi.adapter(LoginResponse::class.java).toJson(login)).commit()
        return plainClient().newBuilder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer old").build()) }
            .authenticator(TokenAuthenticator(prefs, plainClient())).build()
    }

    @Test
    fun tokenAuthenticatorRefreshesAndRetriesWithTheNewToken() {
        val client = authClient()
        respond(401)
        respond(200, tokens("new", "r2"))
        respond(200)
        assertEquals(200, get(client).use { it.code })
        server.takeRequest()
        val refresh = server.takeRequest()
        assertEquals("/" + ApiEndpoints.refreshTokenUrl(), refresh.url.encodedPath)
        assertTrue(refresh.body!!.utf8().contains("\"r1\""))
        assertEquals("Bearer new", server.takeRequest().headers["Authorization"])
        assertEquals("r2", StoredSettings.login(prefs)!!.data.refreshToken.token)
    }

    @Test
    fun tokenAuthenticatorDropsTheLoginOnlyWhenTheRefreshIsRefused() {
        val client = authClient()
        respond(401)
        respond(500)
        assertThrows(ExpireException::class.java) { get(client) }
        assertEquals("r1", StoredSettings.login(prefs)!!.data.refreshToken.token)
        respond(401)
        respond(401)
        assertThrows(ExpireException::class.java) { get(client) }
        assertNull(StoredSettings.login(prefs))
    }

    @Test
    fun loginStoresTheSessionAndLogoutRemovesIt() = runBlocking<Unit> {
        val repository = UserRepositoryImpl(api(), prefs, db.watchListDao())
        respond(200, tokens("t1", "r1"))
        assertTrue(repository.login("ann", "secret") is Resource.ResourceSuccess)
        assertTrue(repository.isLoggedIn())
        assertTrue(server.takeRequest().body!!.utf8().contains("\"username\":\"ann\""))
        respond(200)
        assertTrue(repository.logout() is Resource.ResourceSuccess)
        assertFalse(repository.isLoggedIn())
        assertTrue(server.takeRequest().body!!.utf8().contains("\"r1\""))
    }

    /**
     * Rows differ only by id and movieId, so the list comparisons show exactly which rows remain.
     */
    private fun row(id: Long, movieId: Long) =
        ContinueWatch(id, 1, movieId, 10, 1, 2, 900, 300, 0, 0, id, MovieResponse(id = movieId, name = "Movie $movieId"))

    @Test
    fun continueWatchDaoReplacesAllAndDeletesByMovie() = runBlocking<Unit> {
        val dao = db.continueWatchDao()
        dao.insertAll(listOf(row(1, 11), row(2, 12)))
        dao.replaceAll(listOf(row(3, 13), row(4, 14)))
        assertEquals(listOf(row(4, 14), row(3, 13)), dao.getAll())
        dao.deleteByMovieId(13)
        assertEquals(listOf(row(4, 14)), dao.getAll())
    }
}
