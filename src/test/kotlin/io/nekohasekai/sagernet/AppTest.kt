/*
 * Base for the Robolectric tests. Before each test it starts a new Backend, empties the tables,
 * resets the service state and listeners, and boots AndroidHost. After each test it fails the test
 * if any thread threw, stops a running service and destroys the activities the test started. The
 * helpers drive screens as a user would, while run and settle advance the main looper through
 * AndroidHost until a condition holds or all HTTP calls end. ContentHosts is created once, lazily,
 * and shared by every test, which only resets it.
 */
package io.nekohasekai.sagernet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import io.nekohasekai.sagernet.bg.BaseService
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.database.ProfileManager
import io.nekohasekai.sagernet.database.SagerDatabase
import io.nekohasekai.sagernet.http.HttpRequest
import io.nekohasekai.sagernet.ui.LoginActivity
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.home.ProxyLineActivity
import androidx.recyclerview.widget.RecyclerView
import okhttp3.OkHttpClient
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.AndroidHost
import stubs.Backend
import stubs.ContentHosts
import stubs.ShadowVpnBuilder

/** Runs the app against the stand-ins: the backend, the content hosts and the Android host. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    /**
     * A new Backend per test; DataStore.serverAddress points the app at it.
     */
    lateinit var backend: Backend
    /**
     * Every controller a test started, destroyed newest first after the test.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /** Exceptions no thread caught: on Android each of them would end the app. */
    private val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
    val hosts get() = contentHosts

    @Before
    fun startStandIns() {
        // Records the throwable instead of letting the thread die, so stopStandIns can fail the
        // test with it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        backend = Backend().start()
        hosts.reset()
        // Clearing sqlite_sequence restarts autoincrement ids, so rules 1 and 2 have the same ids
        // in every test.
        for (table in listOf("kv", "proxy_entities", "rules", "sqlite_sequence")) SagerDatabase.writableDatabase.delete(table, null, null)
        DataStore.serviceState = BaseService.State.Idle
        // Otherwise listeners left by an earlier test's screens would still receive events.
        ProfileManager.profileListeners.clear()
        ProfileManager.ruleListeners.clear()
        DataStore.serverAddress = backend.url()
        AndroidHost.boot()
        // FileProvider keeps the first files root it saw; each test has its own
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        // the snackbar queue is a library singleton that outlives the main looper's messages of the last test
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopStandIns() {
        assertTrue("the app crashed: $crashes", crashes.isEmpty())
        // Only a service that can stop is stopped, and the test waits up to two seconds for
        // Stopped without checking whether it got there.
        if (DataStore.serviceState.canStop) {
            SagerNet.stopService()
            AndroidHost.runUntil(2000) { DataStore.serviceState == BaseService.State.Stopped }
        }
        // Each controller is wrapped in runCatching so that one already destroyed does not stop
        // teardown of the rest.
        controllers.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        // answers still on their way to this test's screens arrive now, not in the next test
        runCatching { AndroidHost.runUntil(300) }
        backend.stop()
    }

    /**
     * Advances AndroidHost for up to millis (ten seconds by default) until done returns true, and
     * fails with timed out otherwise.
     */
    fun run(millis: Long = 10000, done: () -> Boolean) = assertTrue("timed out", AndroidHost.runUntil(millis, done))

    /** Every request the app has sent is answered, and the answers are handled on the main thread. */
    fun settle() {
        // Reads HttpRequest's private OkHttpClient by reflection; zero running calls means every
        // request has been answered, and runUntil(0) then lets the main thread handle the posted
        // answers.
        val client = HttpRequest::class.java.getDeclaredField("client").apply { isAccessible = true }.get(HttpRequest) as OkHttpClient
        run { client.dispatcher.runningCallsCount() == 0 }
        AndroidHost.runUntil(0)
    }

    /** [fragment] resumed again, so it asks afresh, and its view destroyed before the answers are handled; then shown again. */
    fun answerAfterViewDestroyed(activity: AppCompatActivity, fragment: Fragment) {
        val fragments = activity.supportFragmentManager
        // STARTED then RESUMED makes the fragment resume and send its requests; CREATED then
        // destroys its view before settle delivers the answers.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED, Lifecycle.State.CREATED)) {
            fragments.beginTransaction().setMaxLifecycle(fragment, state).commitNow()
        }
        settle()
        // Shown again so the test goes on with a live view.
        fragments.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow()
        settle()
    }

    /**
     * setup() takes the activity through create, start and resume, and the controller is kept for
     * teardown.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get()

    /** The activity that [from] started last, started the way Android would. */
    fun <T : Activity> started(from: Activity, type: Class<T>): ActivityController<T> {
        // Consumes the intent, so a later call sees the next one; the class check fails the test
        // if another screen was opened.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        assertTrue(intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().also { controllers += it }
    }

    /** Gives [to] the result that [from] finished with, for the request [to] made. */
    fun returnResult(to: Activity, from: Activity) {
        assertTrue(from.isFinishing)
        // The pending request's intent lets receiveResult find the request code, so the caller's
        // result handler runs.
        val request = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /**
     * Fails when the view has no click listener, since performClick then returns false.
     */
    fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

    /**
     * Text of the most recent toast, or null if none was shown; an older toast still matches until
     * a new one appears.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Logs in through LoginActivity as a registered user; answers the main screen it opens. */
    fun logIn(email: String = "user@mail.example", password: String = "Passw0rdA"): MainActivitys {
        // Registers the account on the Backend and stores the agreement, so no gate dialog
        // appears.
        backend.addAccount(email, password)
        DataStore.isAgree = true
        val login = start(LoginActivity::class.java)
        type(login, R.id.account_tf, email)
        type(login, R.id.password_tf, password)
        click(login, R.id.login_btn)
        // peek leaves the intent in place for started to consume.
        run { shadowOf(login).peekNextStartedActivity() != null }
        // settle waits for the main screen's start-up requests.
        return started(login, MainActivitys::class.java).get().also { settle() }
    }

    /**
     * Waits for count items, then measures and lays out at 1000 by 2000 so the cells exist for
     * getChildAt.
     */
    fun grid(activity: Activity, count: Int): RecyclerView {
        val grid = activity.findViewById<RecyclerView>(R.id.free_recycler_view)
        run { grid.adapter!!.itemCount == count }
        grid.measure(1000, 2000)
        grid.layout(0, 0, 1000, 2000)
        return grid
    }

    /** Logs in and picks the first free line through ProxyLineActivity, as a user would from the home tab. */
    fun chooseLine(email: String = "user@mail.example"): MainActivitys {
        val main = logIn(email)
        // Rule 2 exists only after the start-up rules are saved, and the line list is opened only
        // after that.
        run { SagerDatabase.rulesDao.getById(2) != null }
        click(main, R.id.line_btn)
        val lines = started(main, ProxyLineActivity::class.java).get()
        // Taps the first cell; the list finishes with a result, which returnResult hands to main.
        assertTrue(grid(lines, 4).getChildAt(0).performClick())
        returnResult(main, lines)
        // The usage button appears once main has handled the chosen line.
        run { main.findViewById<View>(R.id.usable_time_btn).visibility == View.VISIBLE }
        settle()
        return main
    }

    /** Connected, and the screen has shown it (the IP lookup answered). */
    fun connected(main: MainActivitys) =
        DataStore.serviceState == BaseService.State.Connected && main.findViewById<View>(R.id.detection_btn).visibility == View.VISIBLE

    /**
     * Taps connect and waits for Connected plus the detection button that the IP lookup shows.
     */
    fun connect(main: MainActivitys) {
        click(main, R.id.connect_btn)
        run { connected(main) }
    }

    companion object {
        /**
         * Created on first use and shared by every test; startStandIns resets it each time.
         */
        private val contentHosts by lazy { ContentHosts().start() }
    }
}
