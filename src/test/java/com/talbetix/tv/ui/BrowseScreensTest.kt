/*
 * Drives the TV app's browse, search, My List, episode list, continue-watching, history and player
 * screens end to end under Robolectric. Each test starts from a signed-in launch resting on the
 * home destination. Most steps go through the AppRun in run: a UI action such as a menu click, a
 * card focus or click, or a back navigation, then a run.waitFor condition on the destination, the
 * row adapter's items, a view's text or the backend's recorded requests. Player tests instead
 * build TvPlayerActivity from an intent and match the video URI against the backend's media path.
 * Tests share nothing but an AppRun created before each one and closed after it.
 */
package com.talbetix.tv.ui

import android.content.Intent
import androidx.core.os.bundleOf
import android.media.MediaFormat
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.domain.model.Movie
import com.talbetix.domain.type.MediaType
import com.talbetix.tv.R
import com.talbetix.tv.ui.browse.ItemAdapter
import com.talbetix.tv.ui.history.TvHistoryViewModel
import com.talbetix.tv.ui.player.TvPlayerActivity
import com.talbetix.tv.ui.browse.RowItem
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import resource.Resource
import run.AppRun
import usecase.GetGeneralSettingsUseCase

/** The browse and watch screens, opened from the running app, through the real view models to the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class BrowseScreensTest {
    /**
     * Created anew in setUp for every test, so the lateinit value is always set before any test
     * body reads it.
     */
    private lateinit var run: AppRun

    /**
     * Signing in has to come before launch: a launch without it routes to the sign-in screen
     * instead of home.
     */
    @Before
    fun setUp() {
        run = AppRun()
        run.signIn()
        run.launch()
        at(R.id.homeFragment)
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    fun tearDown() = run.close()

    private fun string(id: Int, vararg args: Any) = run.app.getString(id, *args)
    /**
     * A destination counts as reached only when the destination id matches and the current screen
     * is resumed, so a fragment still mid-transition does not satisfy it.
     */
    private fun at(id: Int) = run.waitFor { run.destination == id && run.screen?.isResumed == true }
    private fun text(id: Int) = run.view<TextView>(id).text.toString()

    /** Opens a section from the side menu. */
    private fun menu(title: Int, id: Int) {
        // first throws NoSuchElementException when no menu child carries the title. The cast
        // assumes that every child checked before the match is a TextView.
        run.view<ViewGroup>(R.id.menu).children.first { (it as TextView).text == string(title) }.performClick()
        at(id)
    }

    private fun back(id: Int) {
        // Navigates up on the activity's own navController, so where it lands is whatever sits
        // below in the back stack; id only names what the test expects to find there.
        run.activity.navController.navigateUp()
        at(id)
    }

    /**
     * The cast checks only that the adapter is an ItemAdapter; the RowItem element type is not
     * checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows() = (run.view<RecyclerView>(R.id.rowList).adapter as ItemAdapter<RowItem>).items
    /**
     * A row shows either movies or entries. Movies wins when both are set, and !! throws when
     * neither is.
     */
    private fun names(row: RowItem) = (row.movies ?: row.entries)!!.map { it.name }

    /** Item [i] of the list, laid out. */
    private fun RecyclerView.at(i: Int): View {
        // Scrolling first lets a position that is not laid out get a view holder. The wait covers
        // the layout pass, and the final !! relies on that wait having found one.
        scrollToPosition(i)
        run.waitFor { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Both indexes are adapter positions, first in the outer row list and then in that row's own
     * cards list; for example, card(0, 3) is the fourth card of the first row.
     */
    private fun card(row: Int, i: Int) = run.view<RecyclerView>(R.id.rowList).at(row).findViewById<RecyclerView>(R.id.cards).at(i)
    /**
     * Calls the view's focus listener directly with hasFocus true instead of moving focus, so a
     * view with no listener set fails with a NullPointerException.
     */
    private fun focus(view: View) = view.onFocusChangeListener.onFocusChange(view, true)

    /**
     * The movie goes under the same EXTRA_MOVIE key that the app's own player intent carries, as
     * the episode test reads back from nextStartedActivity.
     */
    private fun player(movie: Movie) = player(Intent(run.app, TvPlayerActivity::class.java).putExtra("EXTRA_MOVIE", movie))
    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so the
     * player is already running when this returns.
     */
    private fun player(intent: Intent) = Robolectric.buildActivity(TvPlayerActivity::class.java, intent).setup()
    private fun ActivityController<TvPlayerActivity>.video() = get().findViewById<VideoView>(R.id.videoView)
    /**
     * The expected URI is the backend base URL, then media/, then a file name such as
     * 13201-fhd.mp4. Episode id 13201 is title 13 × 1000 + season 2 × 100 + episode 1, followed by
     * the lowercased quality.
     */
    private fun ActivityController<TvPlayerActivity>.plays(file: String) =
        run.waitFor { shadowOf(video()).videoURIString == run.backend.url + "media/$file" }

    @Test
    fun homeMoviesAndSeriesRows() {
        // The asserted names fix row 0 as Featured; the genre rows follow it, so row 1 is the
        // first genre row.
        run.waitFor { rows().isNotEmpty() }
        assertEquals("Featured", rows()[0].name)
        assertEquals(listOf("The Copper Lantern", "The Last Lighthouse Keeper", "Glasshouse Summer", "Harbor Lights"), names(rows()[0]))
        assertTrue(rows().map { it.name }.containsAll(listOf("Drama", "Mystery", "Sci-Fi")))
        // Focusing the first card of row 1 must put that title's name and its year, 2019, through
        // format_detail into the detail text.
        focus(card(1, 0))
        run.waitFor { text(R.id.detailText) == string(R.string.format_detail, names(rows()[1])[0], 2019) }

        // Both sections are checked the same way: exactly the three rows Popular, Top rated and
        // New movies, with every movie in them of the section's MediaType.
        for ((title, id, type) in listOf(Triple(R.string.menu_movies, R.id.moviesFragment, MediaType.MOVIE), Triple(R.string.menu_series, R.id.seriesFragment, MediaType.TV_SERIES))) {
            menu(title, id)
            run.waitFor { rows().size == 3 }
            assertEquals(listOf("Popular", "Top rated", "New movies"), rows().map { it.name })
            assertTrue(rows().all { row -> row.movies!!.all { it.type == type } })
        }
        // The loop leaves the series section open, so this reads the series Popular row.
        assertEquals("Harbor Lights", names(rows()[0])[0])
        focus(card(0, 0))
        run.waitFor { text(R.id.detailText) == "Harbor Lights (2019)" }
    }

    @Test
    fun searchTopSearchesAndNextPage() {
        menu(R.string.menu_search, R.id.searchFragment)
        // Before any query, the first row must be the top-searches row, headed by Glasshouse
        // Summer.
        run.waitFor { rows().firstOrNull()?.name == string(R.string.title_top_search) }
        assertEquals("Glasshouse Summer", names(rows()[0])[0])
        // Sets the text and fires the IME search action on the field itself, the way a keyboard's
        // search key reaches the editor listener.
        run.view<TextView>(R.id.searchInput).apply { text = "the" }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = listOf("The Copper Lantern", "The Last Lighthouse Keeper", "The Marmalade Heist", "The Clockmaker's Daughters")
        run.waitFor { rows().firstOrNull()?.name == string(R.string.title_results) }
        assertEquals(results, names(rows()[0]))
        // Focusing the fourth and last result card is what must trigger the request for page 2.
        focus(card(0, 3))
        // Takes the backend server's recorded requests in arrival order until one asks for page 2.
        // takeRequest gives null after five idle seconds, which ends the sequence and makes first
        // throw NoSuchElementException. The keyword must arrive upper-cased as THE, although the
        // field held "the".
        val next = generateSequence { run.backend.server.takeRequest(5, TimeUnit.SECONDS) }.map { it.url }.first { it.queryParameter("page") == "2" }
        assertEquals("THE", next.queryParameter("keyword"))
        // The condition holds at once, so the assertion after it checks that row 0 still lists the
        // same four names once page 2 has been requested.
        run.waitFor { true }
        assertEquals(results, names(rows()[0]))
    }

    @Test
    fun myListAddAndRemove() {
        menu(R.string.menu_movies, R.id.moviesFragment)
        run.waitFor { rows().isNotEmpty() }
        // The first card of the Movies Popular row is Glasshouse Summer, the one title the add
        // pass then expects in My List.
        card(0, 0).performClick()
        at(R.id.movieDetailFragment)
        // Two passes over the same detail screen. First the button reads add, and adding puts a
        // single Movies row in My List. Then it reads remove, and removing must leave My List with
        // no rows.
        for (added in listOf(true, false)) {
            val title = if (added) R.string.action_add_my_list else R.string.action_remove_my_list
            run.settle()
            run.waitFor { text(R.id.myListButton) == string(title) }
            run.click(R.id.myListButton)
            // Waiting for the label to change shows that the click was answered before the test
            // leaves the screen.
            run.waitFor { text(R.id.myListButton) != string(title) }
            menu(R.string.menu_my_list, R.id.myListFragment)
            // On removal, the wait is for the repository's first page of movie watch-list items to
            // be empty; only then are the rows asserted empty.
            if (added) run.waitFor { rows().map { names(it) } == listOf(listOf("Glasshouse Summer")) }
            else run.waitFor { runBlocking { run.container.userRepository.getWatchList("movie", 1) }.let { it is Resource.ResourceSuccess && it.data.items.isEmpty() } }
            assertEquals(if (added) listOf(string(R.string.menu_movies)) else emptyList<String>(), rows().map { it.name })
            // My List was opened on top of the detail screen, so going up returns there for the
            // next pass.
            back(R.id.movieDetailFragment)
        }
    }

    @Test
    fun episodeListSeasonsAndPlayerNextEpisode() {
        // Card 3 of the home Featured row is Harbor Lights, title 13.
        card(0, 3).performClick()
        at(R.id.movieDetailFragment)
        run.click(R.id.episodesButton)
        at(R.id.episodeListFragment)
        val seasons = run.view<RecyclerView>(R.id.seasonList)
        val episodes = run.view<RecyclerView>(R.id.episodeList)
        // The first season shown, Season 1, has three episodes; selecting position 1 must load the
        // two episodes of season 2.
        run.waitFor { episodes.adapter!!.itemCount == 3 }
        assertEquals("Season 1", (seasons.at(0) as TextView).text)
        seasons.at(1).performClick()
        run.waitFor { episodes.adapter!!.itemCount == 2 }
        episodes.at(0).performClick()
        val intent = shadowOf(run.activity).nextStartedActivity
        // 13L, 2 and 1 are id, season and episode. The Long literal matters: an Int 13 would not
        // equal a Long id in the list comparison.
        assertEquals(listOf<Any>(13L, 2, 1), (intent.getSerializableExtra("EXTRA_MOVIE") as Movie).run { listOf(id, season, episode) })
        player(intent).apply {
            plays("13201-fhd.mp4")
            // Firing the completion listener as if episode 13201 had ended must switch the same
            // VideoView to the next episode, 13202.
            shadowOf(video()).onCompletionListener.onCompletion(null)
            plays("13202-fhd.mp4")
        }
    }

    @Test
    fun progressInContinueWatchingHomeAndDetail() {
        // Playing season 2 episode 1 of title 13 and pausing at 90 000 ms of a 2 700 000 ms (45
        // minute) duration must store a continue-watch entry. pause() on the controller takes the
        // activity through onPause.
        player(Movie(13, "Harbor Lights", type = MediaType.TV_SERIES, season = 2, episode = 1)).apply {
            plays("13201-fhd.mp4")
            shadowOf(video()).setDuration(2_700_000)
            video().seekTo(90_000)
            pause()
        }
        // With as? and the null-safe chain, an error result counts as not yet saved instead of
        // throwing.
        run.waitFor { (runBlocking { run.container.movieRepository.getContinueWatchList() } as? Resource.ResourceSuccess)?.data?.isNotEmpty() == true }
        menu(R.string.menu_continue, R.id.continueWatchFragment)
        run.waitFor { rows().singleOrNull()?.let(::names) == listOf("Harbor Lights") }
        card(0, 0).performClick()
        at(R.id.movieDetailFragment)
        // format_resume gets season 2 and episode 1, the episode whose position was saved above.
        run.waitFor { text(R.id.playButton) == string(R.string.format_resume, 2, 1) }
        back(R.id.continueWatchFragment)
        menu(R.string.menu_home, R.id.homeFragment)
        // Home must gain a row of entries holding only Harbor Lights.
        run.waitFor { rows().any { it.entries?.map { e -> e.name } == listOf("Harbor Lights") } }
        // Card 3 of row 0 is Harbor Lights in Featured again, this time opened from home.
        card(0, 3).performClick()
        at(R.id.movieDetailFragment)
        run.waitFor { text(R.id.playButton) == string(R.string.format_resume, 2, 1) }
        // Removing the progress must turn the button back to plain play and, after going back,
        // leave home with no entries row at all.
        run.click(R.id.removeButton)
        run.waitFor { text(R.id.playButton) == string(R.string.action_play) }
        back(R.id.homeFragment)
        run.waitFor { rows().none { it.entries != null } }
    }

    @Test
    fun movieResumesAtSavedPosition() {
        // A movie plays as episode 2101: title 2 with its single season and episode. Saving at 60
        // 000 ms of 6 000 000 ms must make the detail screen offer resume.
        player(Movie(2, "Midnight Orchard")).apply {
            plays("2101-hd.mp4")
            shadowOf(video()).setDuration(6_000_000)
            video().seekTo(60_000)
            pause()
        }
        run.waitFor { (runBlocking { run.container.movieRepository.getContinueWatchList() } as? Resource.ResourceSuccess)?.data?.isNotEmpty() == true }
        // Opens the detail screen directly with an EXTRA_MOVIE argument instead of through a card.
        run.activity.navController.navigate(R.id.movieDetailFragment, bundleOf("EXTRA_MOVIE" to Movie(2, "Midnight Orchard")))
        at(R.id.movieDetailFragment)
        run.waitFor { text(R.id.playButton) == string(R.string.action_resume) }
        run.click(R.id.playButton)
        // The activity started by the play button is built as a new player, which must seek to the
        // saved 60 000 ms.
        player(shadowOf(run.activity).nextStartedActivity).apply { run.waitFor { video().currentPosition == 60_000 } }
    }

    @Test
    fun historyAddedAndCleared() {
        player(Movie(2, "Midnight Orchard", year = 2021)).apply {
            plays("2101-hd.mp4")
            // Firing the prepared listener by hand is what must add the title to history.
            shadowOf(video()).onPreparedListener.onPrepared(null)
        }
        menu(R.string.menu_history, R.id.historyFragment)
        run.waitFor { rows().singleOrNull()?.let(::names) == listOf("Midnight Orchard") }
        run.click(R.id.clearButton)
        // With the resumed screen as owner, the provider returns the view model instance that
        // screen already holds, so its history value is the one the screen shows.
        val viewModel = ViewModelProvider(run.screen!!)[TvHistoryViewModel::class.java]
        // Clearing must reach all three places: the shown rows, the view model's history and the
        // repository's stored history.
        run.waitFor { rows().isEmpty() && viewModel.history.value == emptyList<Movie>() && runBlocking { run.container.movieRepository.getHistory(null) }.let { it is Resource.ResourceSuccess && it.data.isEmpty() } }
    }

    @Test
    fun qualityAndSubtitleApplied() {
        player(Movie(1, "The Copper Lantern", year = 2019)).apply {
            plays("1101-fhd.mp4")
            val activity = get()
            // Opens a player option list from [button] and picks position [i]. The list view only
            // exists once the button's click has shown it.
            fun option(button: Int, i: Int) {
                activity.findViewById<View>(button).performClick()
                run.waitFor { activity.findViewById<RecyclerView>(R.id.optionList) != null }
                activity.findViewById<RecyclerView>(R.id.optionList).at(i).performClick()
            }
            // Option 2 of the quality list switches the same episode, 1101, from the fhd stream to
            // the hd one.
            option(R.id.qualityButton, 2)
            plays("1101-hd.mp4")
            // The open option list is closed first, so the subtitle button opens a new one.
            activity.findViewById<View>(R.id.closeButton).performClick()
            option(R.id.subtitleButton, 2)
            // Subtitle option 2 must be stored as language es in the general settings.
            run.waitFor { GetGeneralSettingsUseCase(run.container.preferences)().subtitleLanguage == "es" }
            // Reads the platform VideoView's private mPendingSubtitleTracks field by reflection,
            // so this depends on that field name in the Android build Robolectric loads. The list
            // object is fetched once and then watched for an es track.
            @Suppress("UNCHECKED_CAST")
            val tracks = VideoView::class.java.getDeclaredField("mPendingSubtitleTracks").apply { isAccessible = true }
                .get(video()) as List<Pair<InputStream, MediaFormat>>
            run.waitFor { tracks.lastOrNull()?.second?.getString(MediaFormat.KEY_LANGUAGE) == "es" }
            activity.findViewById<View>(R.id.subtitleButton).performClick()
            run.waitFor { true }
            val list = activity.findViewById<RecyclerView>(R.id.optionList)
            // Position 0 is Off, so Español at position 2 matches both the stored es and the
            // selected index.
            assertEquals(listOf("Off", "English", "Español"), (0..2).map { (list.at(it) as TextView).text.toString() })
            assertEquals(2, (list.adapter as ItemAdapter<*>).selectedIndex)
        }
    }
}
