/*
 * Drives the TV view models built by the application's container, through the real use cases and
 * repositories, against a MockWebServer with a path-based dispatcher. The dispatcher answers any
 * path ending in /source with an episode source generated from the id. Other paths are answered
 * from the routes map, or with 404. Every POST is also copied into posted so tests can read
 * request bodies in order. View model work finishes asynchronously and on the Robolectric main
 * looper. Tests therefore poll with waitFor, which idles the looper between checks, rather than
 * asserting at once.
 */
package com.talbetix.tv

import android.os.Looper
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.ui.home.TvHomeViewModel
import com.talbetix.tv.ui.movies.TvMoviesViewModel
import com.talbetix.tv.ui.movies.TvMoviesViewModel.MovieAction
import com.talbetix.tv.ui.player.TvPlayerViewModel
import com.talbetix.tv.ui.player.TvPlayerViewModel.PlayerEvent
import com.talbetix.tv.ui.profile.TvProfileViewModel
import com.talbetix.tv.ui.register.TvRegisterViewModel
import com.talbetix.tv.ui.register.TvRegisterViewModel.RegisterState
import endpoint.ApiEndpoints
import com.talbetix.tv.ui.browse.RowItem
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** View models from the container, through the real use cases and repositories, against a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TvApplication::class)
class ViewModelTest {
    private val server = MockWebServer()
    /**
     * The test thread writes routes and the server's threads read them, so route and dispatch both
     * synchronize on the map.
     */
    private val routes = HashMap<String, MockResponse>()
    /**
     * A blocking queue: dispatch adds to it from the server's threads, and posted() waits on it
     * from the test.
     */
    private val posted = LinkedBlockingQueue<RecordedRequest>()
    private lateinit var container: AppContainer

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "POST") posted += request
                val path = request.url.encodedPath
                // For /episodes/102/source the id is 102, which gives season 1 (102 / 100) and
                // episode 2 (102 % 100). The id is used only in the /source branch.
                val id = path.substringAfter("/episodes/").substringBefore("/")
                return if (path.endsWith("/source")) json(
                    """{"id":$id,"movieId":3,"season":${id.toInt() / 100},"episode":${id.toInt() % 100},"duration":90000,
                    "streams":[{"url":"http://video/$id","quality":"HD"}]}"""
                ) else synchronized(routes) { routes[path] } ?: MockResponse(code = 404)
            }
        }
        server.start()
        // The container is the application's own, so every view model created here shares its
        // preferences.
        container = (RuntimeEnvironment.getApplication() as TvApplication).container
        // Points the container at the server before any view model is created.
        container.setBaseUrl(server.url("/").toString())
    }

    @After
    fun tearDown() = server.close()

    private fun json(body: String) = MockResponse(body = body)
    private fun route(path: String, response: MockResponse) = synchronized(routes) { routes[path] = response }
    private fun <T : androidx.lifecycle.ViewModel> create(c: Class<T>) = container.viewModelFactory.create(c)

    private fun signIn() = container.preferences.sharedPreferences.edit(commit = true) {
        putString(ApiEndpoints.loginKey(), """{"user":{"id":1},"data":{"token":{"token":"a"},"refreshToken":{"token":"r"}}}""")
    }

    /**
     * Polls every 10 ms for up to five seconds, idling the main looper each round so queued
     * main-thread work runs. Past the deadline it fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Discards POSTs to other paths and returns the body of the next POST to the given path. If
     * none arrives within five seconds, the !! fails the test.
     */
    private fun posted(path: String): String {
        while (true) {
            val request = posted.poll(5, TimeUnit.SECONDS)!!
            if (request.url.encodedPath == path) return request.body!!.utf8()
        }
    }

    @Test
    fun registerChecksItsFieldsAndSendsNameAsUsername() {
        val vm = create(TvRegisterViewModel::class.java)
        vm.register("Neo", "", "pw", "pw")
        waitFor { vm.state.value.state == RegisterState.EMPTY }
        vm.register("Neo", "neo@mail.test", "pw", "other")
        waitFor { vm.state.value.state == RegisterState.PASSWORD_NOT_MATCH }

        route("/auth/register", json("""{"user":{"id":9,"username":"Neo"},"data":{"token":{"token":"t"},"refreshToken":{"token":"r"}}}"""))
        vm.register("Neo", "neo@mail.test", "pw", "pw")
        waitFor { vm.state.value.state == RegisterState.SUCCESSFUL }
        val body = posted("/auth/register")
        assertTrue(body, body.contains("\"username\":\"Neo\"") && body.contains("\"email\":\"neo@mail.test\""))
        assertTrue(container.checkLogin())
    }

    /** The server lists season 2 before season 1; the player walks them from season 1. */
    private fun player(): TvPlayerViewModel {
        // In this payload season 2 comes before season 1, and episode 102 in season 1 carries a
        // saved position of 5000.
        route(
            "/seasons", json(
                """{"seasons":[{"id":20,"number":2,"episodes":[{"id":201,"number":1},{"id":202,"number":2}]},
                {"id":10,"number":1,"episodes":[{"id":101,"number":1},{"id":102,"number":2,"position":5000}]}]}"""
            )
        )
        val vm = create(TvPlayerViewModel::class.java)
        vm.getSeason(Movie(3, type = MediaType.TV_SERIES))
        // Waits until both seasons have loaded.
        waitFor { vm.seasons.size == 2 }
        return vm
    }

    /**
     * Resetting uiState to Loading first keeps a Source from an earlier step from being read as
     * this step's result. waitFor returns at once unless nextEpisode has already moved
     * currentEpisode away; after a move, it waits for the Source event. The result is null when no
     * Source followed.
     */
    private fun TvPlayerViewModel.playNextAfter(episodeId: Long): Long? {
        val episode = seasons.flatMap { it.episodes }.first { it.id == episodeId }
        seasonId = episode.seasonId
        currentEpisode = episode
        uiState.value = state.UiState(PlayerEvent.Loading)
        nextEpisode()
        waitFor { uiState.value.state is PlayerEvent.Source || currentEpisode == episode }
        return (uiState.value.state as? PlayerEvent.Source)?.episodeSource?.episodeId
    }

    @Test
    fun nextEpisodeGoesOnWithinAndAcrossSeasonsAndStopsAfterTheLast() {
        val vm = player()
        val events = collect(vm)
        assertEquals(102L, vm.playNextAfter(101))
        assertEquals(5000L, (vm.uiState.value.state as PlayerEvent.Source).positionMs)
        assertEquals(201L, vm.playNextAfter(102))
        assertEquals(null, vm.playNextAfter(202))
        waitFor { events.isNotEmpty() }
        assertEquals(listOf(UiEvent.ResourceMessage(R.string.title_resume)), events)
        assertEquals(202L, vm.currentEpisode!!.id)
    }

    @Test
    fun continueWatchSendsThePercentAndCapsThePositionAtTheDuration() {
        signIn()
        val vm = player()
        vm.playNextAfter(101)
        vm.continueWatch(59_999, 120_000)
        assertTrue(posted("/continue-watch").let { it.contains("\"savedDuration\":59999") && it.contains("\"quality\":49") })
        vm.continueWatch(150_000, 120_000)
        val body = posted("/continue-watch")
        assertTrue(body, body.contains("\"savedDuration\":120000") && body.contains("\"quality\":100"))
        // Episode 102 and season 1 match the dispatcher's source for id 102.
        assertTrue(body, body.contains("\"episodeId\":102") && body.contains("\"season\":1"))
        vm.continueWatch(0, 0)
        assertTrue(posted("/continue-watch").let { it.contains("\"savedDuration\":0") && it.contains("\"quality\":0") })
    }

    @Test
    fun moviesShowTheDetailOfTheLastSelectedMovie() {
        route("/movies/1", MockResponse.Builder().body("""{"id":1,"name":"Slow"}""").headersDelay(500, TimeUnit.MILLISECONDS).build())
        route("/movies/2", json("""{"id":2,"name":"Fast"}"""))
        val vm = create(TvMoviesViewModel::class.java)
        vm.setMovie(false, Movie(1, "Slow"))
        vm.setMovie(false, Movie(2, "Fast"))
        waitFor { vm.movieDetail.value is MovieAction.UpdateMovieDetail }
        // Sleeps past the 500 ms delay so the slow response has arrived before the final check.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Fast", (vm.movieDetail.value as MovieAction.UpdateMovieDetail).movie.name)
    }

    /**
     * One remote continue-watch entry for movie 7, whose savedDuration is the given position.
     */
    private fun continueWatch(position: Long) =
        """[{"id":1,"accountId":1,"movieId":7,"episodeId":70,"season":1,"episode":2,"duration":90000,
        "savedDuration":$position,"quality":1,"createdAt":1,"updatedAt":2,"movie":{"id":7,"name":"Seven"}}]"""

    @Test
    fun reloadContinueWatchReplacesTheLocalRowWhenTheRemoteDiffers() {
        signIn()
        route("/home", json("""{"data":[{"name":"Popular","layout":"row","movies":[{"id":5,"name":"Five"}]}]}"""))
        route("/continue-watch", json(continueWatch(1000)))
        val vm = create(TvHomeViewModel::class.java)
        waitFor { vm.categories.value.size == 2 }

        route("/continue-watch", MockResponse.Builder().body(continueWatch(2000)).headersDelay(500, TimeUnit.MILLISECONDS).build())
        val rows = mutableListOf<List<RowItem>>()
        // The collector starts before the refresh so every emission is recorded.
        vm.viewModelScope.launch { vm.continueWatch.collect { rows += it } }
        vm.refreshContinueWatch()
        waitFor { rows.last().firstOrNull()?.entries?.first()?.position == 2000L }
        assertTrue(rows.any { it.firstOrNull()?.entries?.first()?.position == 1000L })
        assertEquals(listOf("Popular"), rows.last().drop(1).map { it.name })
    }

    /**
     * Collects UI events into a list on the view model's scope. Start it before the action whose
     * events the test expects.
     */
    private fun collect(vm: com.talbetix.tv.ui.base.BaseViewModel) =
        mutableListOf<UiEvent>().also { events -> vm.viewModelScope.launch { vm.uiEvents.collect { events += it } } }

    @Test
    fun failureInsideLaunchVMShowsUnknownErrorAndClearsLoading() {
        val vm = create(TvProfileViewModel::class.java)
        val events = collect(vm)
        var loadingWhileRunning = false
        val failure = IllegalStateException("boom")
        vm.launchVM(showLoading = true) {
            loadingWhileRunning = vm.loading.value
            throw failure
        }
        waitFor { events.isNotEmpty() }
        assertEquals(listOf(UiEvent.ResourceMessage(R.string.msg_unknown_error)), events)
        assertTrue(loadingWhileRunning && !vm.loading.value)
        assertTrue(FirebaseCrashlytics.getInstance().recordedExceptions.contains(failure))
    }
}
