/*
 * Robolectric tests of the traffic red-bag features: the rain overlay on the main screen that
 * claims pending awards, the red-bag tab's totals and daily send, the standalone RedbagActivity,
 * the message for each limit code, and the paginated send and receive histories. Tests seed the
 * fake backend before logging in, then read results from dialogs, toasts and list rows. Amounts
 * are seeded in bytes and shown in whole megabytes. RecyclerViews are measured and laid out by
 * hand at a fixed size so that row views exist to inspect.
 */
package io.nekohasekai.sagernet

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButtonToggleGroup
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.ui.LoginActivity
import io.nekohasekai.sagernet.ui.MainActivitys
import io.nekohasekai.sagernet.ui.mine.RedbagActivity
import io.nekohasekai.sagernet.ui.redbag.RedbagFragment
import io.nekohasekai.sagernet.ui.redbag.RedbagHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

class RedbagTest : AppTest() {
    private val email = "user@mail.example"
    /**
     * One megabyte in bytes: 1 shl 20 = 1048576. Seeded traffic is a multiple of this, so 100 * mb
     * displays as 100.
     */
    private val mb = 1L shl 20
    /**
     * Sign-in endpoint a send posts to; counting requests that start with it shows whether a tap
     * reached the backend.
     */
    private val signIn = "/api/promotion/user-raffle/freeway-sign-in"

    /** Logs in with the backend state [before] gives and shows the red-bag tab. */
    private fun redbagTab(before: () -> Unit = {}): MainActivitys {
        // The account is created before [before] runs, so seeded awards and sent records attach to
        // an existing user.
        backend.addAccount(email, "Passw0rdA")
        before()
        val main = logIn()
        // tab2 holds the red-bag tab; its pay_btn only exists once that tab is shown.
        main.findViewById<MaterialButtonToggleGroup>(R.id.toggle_group).check(R.id.tab2)
        run { main.findViewById<View>(R.id.pay_btn) != null }
        return main
    }

    private fun send(activity: Activity): String? {
        // Toasts are cleared so the returned toast is the one from this tap, even when consecutive
        // sends produce identical text.
        ShadowToast.reset()
        click(activity, R.id.pay_btn)
        run { toast() != null }
        return toast()
    }

    private fun tapRain(main: MainActivitys): String? {
        // The previous dialog is kept so the condition requires a new dialog object; a second tap
        // would otherwise match the earlier one, which may still be showing.
        val before = dialog()
        assertTrue(main._redbagRainView!!.performClick())
        run { dialog().let { it != null && it !== before && it.isShowing } }
        return dialogMessage()
    }

    private fun history(main: MainActivitys, button: Int): RedbagHistoryActivity {
        click(main, button)
        return started(main, RedbagHistoryActivity::class.java).get()
    }

    /**
     * Measuring and laying out at 1080x600 gives the RecyclerView bounds, so
     * findViewHolderForAdapterPosition returns bound holders for the visible rows instead of null.
     */
    private fun list(page: Activity) = page.findViewById<RecyclerView>(R.id.user_recycler_view).apply {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 600)
    }

    private fun row(page: Activity, position: Int, id: Int): View =
        list(page).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    private fun cell(page: Activity, position: Int, id: Int) = (row(page, position, id) as TextView).text.toString()

    @Test
    fun rainClaimsTheAwardsAndShowsTheMbWon() {
        backend.addAccount(email, "Passw0rdA")
        // Awards of 100 and 50 MB sum to the 150 shown. The receive request must carry both award
        // ids, and the background is then made invisible.
        val ids = listOf(backend.grantAward(email, 100 * mb), backend.grantAward(email, 50 * mb))
        val main = logIn()
        run { main._redbagRainView!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main._redbagBgView!!.visibility)
        assertEquals(main.getString(R.string.traffic_red_envelope_prompt, 150), tapRain(main))
        assertEquals(View.INVISIBLE, main._redbagBgView!!.visibility)
        assertTrue(ids.all { backend.lastBody("/api/promotion/user-raffle/award-record/receive").contains(it) })
    }

    @Test
    fun rainShowsTheFailureTextWhenNothingWholeIsWonOrTheClaimFails() {
        backend.addAccount(email, "Passw0rdA")
        // 512 KiB is half a megabyte, less than one whole MB, so the failure text is shown. After
        // sessions are dropped, the claim itself fails and shows the same text.
        backend.grantAward(email, 512 * 1024L)
        val main = logIn()
        run { main._redbagRainView!!.visibility == View.VISIBLE }
        val failure = main.getString(R.string.traffic_red_packet_failure)
        assertEquals(failure, tapRain(main))
        backend.dropSessions()
        assertEquals(failure, tapRain(main))
    }

    @Test
    fun redbagTabShowsTotalsSendsAndRefreshes() {
        // 200 MB sent and 300 MB received are seeded before login.
        val main = redbagTab { backend.addSent(email, 200 * mb, "JP"); backend.grantAward(email, 300 * mb, true) }
        run { text(main, R.id.send_total_view) == main.getString(R.string.sending_statistics, 200) }
        assertEquals(main.getString(R.string.reception_statistics, 300), text(main, R.id.receive_total_view))
        // a statistics answer that arrives after the tab's view is gone is dropped
        answerAfterViewDestroyed(main, main.supportFragmentManager.fragments.first { it is RedbagFragment })
        // A successful send records today's sign-in and posts serverId 1024. After 2.2 seconds the
        // delayed refresh raises the send total from 200 to 300.
        assertEquals(main.getString(R.string.sent_successfully), send(main))
        assertTrue(backend.signedInToday(email))
        assertTrue(backend.lastBody(signIn).contains("\"serverId\":\"1024\""))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200))
        run { text(main, R.id.send_total_view) == main.getString(R.string.sending_statistics, 300) }
    }

    @Test
    fun redbagPageSendsAndCloses() {
        // The page shows its own fixed success text, not a string resource, and finishes after one
        // second.
        logIn()
        val page = start(RedbagActivity::class.java)
        assertEquals("发送成功", send(page))
        assertTrue(backend.signedInToday(email))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(page.isFinishing)
    }

    @Test
    fun sendShowsTheMessageOfEachLimitCodeOnTabAndPage() {
        val main = redbagTab()
        val page = start(RedbagActivity::class.java)
        // Five limit codes. The tab shows a string resource for the first four, while the page
        // uses its own fixed texts; the unrecognised "Other" code is shown verbatim on both.
        val codes = listOf("Limit", "DailyLimit", "MonthlyLimit", "NotEnable", "Other").map { "kpy_web_RaffleActivity.$it" }
        val tab = listOf(R.string.activity_participation_cap, R.string.activity_participation_day_limit,
            R.string.activity_participation_monthly_limit, R.string.activity_unavailable).map { main.getString(it) } + codes[4]
        val own = listOf("您已达到活动参与上限", "您已达到活动参与日上限", "活动参与月上限", "活动不可用", codes[4])
        for (i in codes.indices) {
            backend.signInAnswer(codes[i])
            assertEquals(tab[i], send(main))
            assertEquals(own[i], send(page))
        }
        // No limit answer records a sign-in or closes the page.
        assertFalse(backend.signedInToday(email))
        assertFalse(page.isFinishing)
        backend.dropSessions()
        assertEquals(main.getString(R.string.login_failure), send(main))
        assertEquals(main.getString(R.string.login_failure), send(page))
        // With the kpyLogin flag cleared, a tap opens LoginActivity without posting, so the
        // sign-in request count stays the same.
        DataStore.configurationStore.putBoolean("kpyLogin", false)
        val sent = backend.requests().count { it.startsWith(signIn) }
        click(main, R.id.pay_btn)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(sent, backend.requests().count { it.startsWith(signIn) })
    }

    @Test
    fun historyPagesUntilNoMoreDataWithCountryNames() {
        // The seed makes 21 records: ZZ 3 MB, eighteen DE 1 MB, GB 1.5 MB and US 200 MB. The first
        // page holds 20 rows with US first. GB's 1.5 MB is shown as 1, and ZZ, an unknown country,
        // ends up at position 20 as "Unknow".
        val main = redbagTab {
            backend.addSent(email, 3 * mb, "ZZ")
            repeat(18) { backend.addSent(email, mb, "DE") }
            backend.addSent(email, 3 * mb / 2, "GB")
            backend.addSent(email, 200 * mb, "US")
        }
        val page = history(main, R.id.sendHistoryBtn)
        val rows = page.findViewById<RecyclerView>(R.id.user_recycler_view)
        run { rows.adapter!!.itemCount == 20 }
        assertEquals(page.getString(R.string.release_record), page.supportActionBar!!.title)
        assertEquals("United States of America User", cell(page, 0, R.id.user_text))
        assertEquals(page.getString(R.string.flow_num, 200), cell(page, 0, R.id.flow_text))
        assertTrue(cell(page, 0, R.id.date_text).matches(Regex("\\d{4}-\\d\\d-\\d\\d")))
        assertTrue(cell(page, 0, R.id.time_text).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertEquals(View.GONE, row(page, 0, R.id.flow_icon).visibility)
        assertEquals("Britain User", cell(page, 1, R.id.user_text))
        assertEquals(page.getString(R.string.flow_num, 1), cell(page, 1, R.id.flow_text))
        // a page that fails is asked for again on the next scroll down
        DataStore.serverAddress = "http://127.0.0.1:1"
        list(page).scrollBy(0, 100000)
        settle()
        DataStore.serverAddress = backend.url()
        // Scrolling up and back down retries the failed page, which adds the 21st row.
        list(page).scrollBy(0, -300)
        list(page).scrollBy(0, 100000)
        run { rows.adapter!!.itemCount == 21 }
        ShadowToast.reset()
        // Page 3 comes back empty, so the list toasts no_more_data, stays at 21 rows and makes a
        // page=3 request.
        list(page).scrollBy(0, 100000)
        run { toast() == page.getString(R.string.no_more_data) }
        assertEquals("Unknow", cell(page, 20, R.id.user_text))
        assertEquals(page.getString(R.string.flow_num, 3), cell(page, 20, R.id.flow_text))
        assertEquals(21, rows.adapter!!.itemCount)
        assertTrue(backend.requests().any { it.contains("traffic-packer-record?page=3&") })
        val locale = Locale.getDefault()
        // Country names follow the default locale at bind time, so the rows are rebound under
        // CHINA. The finally block restores the locale so other tests are unaffected.
        Locale.setDefault(Locale.CHINA)
        try {
            rows.adapter!!.notifyDataSetChanged()
            rows.scrollToPosition(0)
            assertEquals("美国用户", cell(page, 0, R.id.user_text))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun receiveHistoryShowsTrafficRowsAndEmptyHistoryItsPlaceholder() {
        // Received rows show the traffic icon and hide the user text. An empty sent history shows
        // no_data_view and an adapter with zero items.
        val main = redbagTab { backend.grantAward(email, 300 * mb, true) }
        val received = history(main, R.id.getHistoryBtn)
        run { received.findViewById<RecyclerView>(R.id.user_recycler_view).adapter!!.itemCount == 1 }
        assertEquals(received.getString(R.string.claim_record), received.supportActionBar!!.title)
        assertEquals(received.getString(R.string.flow_num, 300), cell(received, 0, R.id.flow_text))
        assertEquals(View.VISIBLE, row(received, 0, R.id.flow_icon).visibility)
        assertEquals(View.GONE, row(received, 0, R.id.user_text).visibility)
        val sent = history(main, R.id.sendHistoryBtn)
        run { sent.findViewById<View>(R.id.no_data_view).visibility == View.VISIBLE }
        assertEquals(0, sent.findViewById<RecyclerView>(R.id.user_recycler_view).adapter!!.itemCount)
    }
}
