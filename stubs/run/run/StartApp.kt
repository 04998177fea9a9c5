// The start (stubs/start): launches the app against the backend replacement, prints the screen it reaches, writes target/start.png.
package run

import android.graphics.Bitmap
import android.graphics.Canvas
import com.talbetix.tv.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * Launches the app in a 960×540 landscape window, waits to leave the splash screen or see a
 * dialog, then prints the screen name and visible texts and saves the window, dialog included, as
 * a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {
    @Test
    fun start() = AppRun().use { run ->
        run.launch()
        val dialog = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // runCatching swallows the timeout, so a run stuck on the splash screen still prints and
        // saves what it shows.
        runCatching { run.waitFor { run.destination != R.id.splashFragment || dialog() != null } }
        // Each waitFor { true } advances the looper clock one 100 ms step, giving late content
        // about two more seconds.
        repeat(20) { Thread.sleep(50); run.waitFor { true } }
        val decor = run.activity.window.decorView
        val prompt = dialog()?.window?.decorView
        println("Screen: " + run.activity.resources.getResourceEntryName(run.destination!!))
        (run.texts() + (prompt?.let(run::texts) ?: emptyList())).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            decor.draw(this)
            // The dialog has its own window, so it is drawn separately, centred; a 400-pixel-wide
            // dialog on a 960-pixel-wide decor starts at x = 280.
            prompt?.let { translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f); it.draw(this) }
        }
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: $file")
    }
}
