// Runs the app under Robolectric against the backend replacement (stubs/backend): used by stubs/start (StartApp) and the screen tests.
package run

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.Backend
import com.talbetix.tv.R
import com.talbetix.tv.TvApplication
import com.talbetix.tv.ui.activity.TvActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Starts the backend replacement and stores its URL as the app's base URL; [launch] starts the launcher activity. */
class AppRun : AutoCloseable {
    val backend = Backend.start()
    val app = RuntimeEnvironment.getApplication() as TvApplication
    val container = app.container.apply { setBaseUrl(backend.url) }
    lateinit var activity: TvActivity

    /** Signs in with the data file's first account. */
    fun signIn() = runBlocking { container.userRepository.login("ada", "lantern42") }

    /** Launches the manifest's launcher activity. */
    fun launch() = apply {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(intent.component!!.className).asSubclass(TvActivity::class.java)
        activity = Robolectric.buildActivity(type, intent).setup().get()
    }

    val destination get() = activity.navController.currentDestination?.id

    /** The fragment of the current destination. */
    val screen: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.navHost)?.childFragmentManager?.primaryNavigationFragment

    /** Runs the main looper, 100 ms of its clock at a time, until [done]; fails after 10 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        do {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        } while (!done())
    }

    /** Runs the main looper until the backend has had no new request for 300 ms. */
    fun settle() {
        var seen = -1
        var quietSince = 0L
        waitFor {
            if (backend.server.requestCount != seen) {
                seen = backend.server.requestCount
                quietSince = System.currentTimeMillis()
            }
            System.currentTimeMillis() - quietSince > 300
        }
    }

    fun <T : View> view(id: Int): T = activity.findViewById(id)
    fun type(id: Int, text: String) = view<TextView>(id).setText(text)
    fun click(id: Int) = view<View>(id).performClick()

    /** The texts, and the hints of empty fields, shown under [root]. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        root is TextView -> listOf(root.text.ifEmpty { root.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        else -> emptyList()
    }

    /** Lets the last requests and what they post to the main looper finish, so none reaches the next run; then stops the backend. */
    override fun close() {
        settle()
        backend.server.close()
    }
}
