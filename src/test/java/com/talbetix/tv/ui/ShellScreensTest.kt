/*
 * Covers start-up routing, the update prompt and its download, sign-in by email and by code,
 * registration, profile edits, password change, sign-out and the contact QR, each driven through a
 * new AppRun under Robolectric. setUp only creates the AppRun, so each test chooses whether to
 * sign in before launching; open does both and then navigates straight to a screen. Outcomes are
 * checked on the UI through run.waitFor on destinations, toasts and dialogs, and on the account
 * itself through checkLogin or the user repository's login. One test instead downloads from its
 * own throttled MockWebServer through FileDownloader.
 */
package com.talbetix.tv.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.tv.R
import com.talbetix.tv.ui.activity.TVViewModel
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.download.FileDownloader
import com.talbetix.tv.ui.contact.TvContactViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import progress.ProgressListener
import resource.Resource
import run.AppRun

/** The start, the account screens and the update prompt, through the real view models to the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class ShellScreensTest {
    private lateinit var run: AppRun

    @Before
    fun setUp() {
        // No sign-in and no launch happen here; a launch without signIn is what leads to the
        // sign-in screen.
        run = AppRun()
    }

    @After
    fun tearDown() = run.close()

    private fun string(id: Int, vararg args: Any) = run.app.getString(id, *args)
    private fun at(id: Int) = run.waitFor { run.destination == id && run.screen?.isResumed == true }
    /**
     * Compares only the latest toast's text, so the wait passes at once if the latest toast
     * already shows that text.
     */
    private fun toast(text: String) = run.waitFor { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Both helpers run the suspending calls with runBlocking on the test thread.
     */
    private fun signedIn() = runBlocking { run.container.checkLogin() }
    private fun login(user: String, password: String) = runBlocking { run.container.userRepository.login(user, password) }

    /** Signs in, launches and opens [id] before the start routes. */
    private fun open(id: Int) {
        run.signIn()
        run.launch().activity.navController.navigate(id)
        at(id)
    }

    private fun signInScreen() {
        run.launch()
        at(R.id.loginFragment)
    }

    @Test
    fun firstRunOpensSignIn() {
        signInScreen()
        // The provider is keyed on the activity, so this reaches the activity's own TVViewModel,
        // and the message must surface as a toast.
        runBlocking { ViewModelProvider(run.activity)[TVViewModel::class.java].sendUiEvent(UiEvent.Message("hi")) }
        toast("hi")
    }

    @Test
    fun signedInOpensHome() {
        run.signIn()
        run.launch()
        at(R.id.homeFragment)
    }

    /**
     * run.run scopes the block to AppRun, so backend, launch and waitFor are its members. The
     * version is raised to 11 before launch, and the returned dialog is the one whose QR image and
     * message were checked.
     */
    private fun updatePrompt() = run.run {
        backend.version.put("versionCode", 11)
        launch()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().also { dialog ->
            waitFor { dialog.findViewById<ImageView>(R.id.imageQR).drawable != null }
            // One of the dialog's texts must be msg_update filled with 11.
            assertTrue(texts(dialog.window!!.decorView).contains(string(R.string.msg_update, 11)))
        }
    }

    @Test
    fun newerVersionOpensUpdatePrompt() {
        updatePrompt()
    }

    @Test
    fun updateDownloadGoesToInstaller() {
        // The positive button must download app-11.apk and hand it to an ACTION_VIEW intent with
        // the APK MIME type.
        updatePrompt().findViewById<View>(R.id.buttonPositive).performClick()
        val activity = shadowOf(run.activity)
        run.waitFor { activity.peekNextStartedActivity() != null }
        val intent = activity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The saved cacheDir/update.apk must begin with the first line the backend sends for
        // app-11.apk.
        assertTrue(File(run.activity.cacheDir, "update.apk").readText().startsWith("Stand-in update package app-11.apk"))
    }

    @Test
    fun updateDownloadOutlastingFifteenSecondsCompletes() = runBlocking {
        // The seven bytes of "package" go out one every three seconds, about 21 seconds in all,
        // which is longer than the fifteen seconds the test name refers to.
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().body("package").throttleBody(1, 3, TimeUnit.SECONDS).build())
            server.start()
            val listener = object : ProgressListener {
                // Progress is ignored; only the final file content is checked.
                override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
            }
            val file = FileDownloader(run.app).downloadFile(server.url("/app.apk").toString(), File(run.app.cacheDir, "slow.apk").path, listener)
            // getOrThrow rethrows the failure when the download result is not a success.
            assertEquals("package", file.getOrThrow().readText())
        }
    }

    @Test
    fun signInWithEmail() = run.run {
        signInScreen()
        type(R.id.inputEmail, "ada@example.test")
        type(R.id.inputPassword, "wrong")
        click(R.id.buttonSignIn)
        // The toast carries the backend's own message for a bad password, and the account must
        // stay signed out.
        toast("Wrong username or password")
        assertFalse(signedIn())
        type(R.id.inputPassword, "lantern42")
        click(R.id.buttonSignIn)
        at(R.id.homeFragment)
        assertTrue(signedIn())
    }

    @Test
    fun codeSignIn() = run.run {
        signInScreen()
        click(R.id.buttonCodeLogin)
        at(R.id.codeLoginFragment)
        // A code that no account holds must give the app's msg_code_failed toast; the second code
        // must match an account's code in the backend catalog.
        type(R.id.inputCode, "000000")
        click(R.id.buttonSignIn)
        toast(string(R.string.msg_code_failed))
        type(R.id.inputCode, "428613")
        click(R.id.buttonSignIn)
        at(R.id.homeFragment)
        assertTrue(signedIn())
    }

    @Test
    fun register() = run.run {
        signInScreen()
        click(R.id.buttonRegister)
        at(R.id.registerFragment)
        // Submitting with every field empty must show msg_register_empty in textError.
        click(R.id.buttonRegister)
        waitFor { view<TextView>(R.id.textError).text == string(R.string.msg_register_empty) }
        type(R.id.inputName, "cleo")
        type(R.id.inputEmail, "cleo@example.test")
        type(R.id.inputPassword, "tide5")
        type(R.id.inputConfirm, "tide6")
        click(R.id.buttonRegister)
        waitFor { view<TextView>(R.id.textError).text == string(R.string.msg_password_not_match) }
        type(R.id.inputConfirm, "tide5")
        click(R.id.buttonRegister)
        at(R.id.homeFragment)
        // Signing in as cleo with tide5 and reading back the email shows the account was stored
        // with the entered fields.
        assertEquals("cleo@example.test", (login("cleo", "tide5") as Resource.ResourceSuccess).data.user!!.email)
    }

    @Test
    fun saveProfileNameAndAvatar() = run.run {
        open(R.id.profileFragment)
        // Leaving for the contact screen and coming back means the avatars and name are checked
        // after a return to profile, not on first open.
        activity.navController.navigate(R.id.contactFragment)
        at(R.id.contactFragment)
        activity.navController.navigateUp()
        at(R.id.profileFragment)
        val avatars = view<RecyclerView>(R.id.avatars)
        waitFor { avatars.childCount == 6 && view<TextView>(R.id.tvName).text.toString() == "ada" }
        // Child 3 is the fourth avatar, whose id is 4 because avatar ids start at 1.
        avatars.getChildAt(3).performClick()
        type(R.id.tvName, "ada2")
        // The count is taken before saving, so that exactly one new toast can be required after
        // settling.
        val shown = ShadowToast.shownToastCount()
        click(R.id.btnSave)
        toast(string(R.string.msg_saved_profile))
        settle()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        val user = (login("ada2", "lantern42") as Resource.ResourceSuccess).data.user!!
        assertEquals(4L, user.avatarId)
    }

    @Test
    fun changePassword() = run.run {
        open(R.id.profileFragment)
        click(R.id.tabPassword)
        // The password form's fields exist only once the tab has been selected.
        waitFor { activity.findViewById<View>(R.id.inputCurrent) != null }
        type(R.id.inputCurrent, "lantern42")
        type(R.id.inputNew, "beacon9")
        type(R.id.inputConfirm, "beacon9")
        click(R.id.buttonSave)
        toast(string(R.string.message_change_password_successful))
        assertTrue(login("ada", "beacon9") is Resource.ResourceSuccess)
    }

    @Test
    fun signOut() = run.run {
        open(R.id.profileFragment)
        click(R.id.buttonSignOut)
        at(R.id.loginFragment)
        // Signing out must both route to the sign-in screen and leave checkLogin false.
        assertFalse(signedIn())
    }

    @Test
    fun contactQrShown() = run.run {
        open(R.id.contactFragment)
        waitFor { view<ImageView>(R.id.imageQR).drawable != null }
        // The QR content must be the backend base URL plus the contact path from settings,
        // contact/help.
        waitFor { ViewModelProvider(screen!!)[TvContactViewModel::class.java].qrContent.value == backend.url + "contact/help" }
    }
}
