package io.nekohasekai.sagernet

import android.widget.TextView
import com.google.android.material.button.MaterialButton
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.ui.MainActivitys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.AndroidHost
import stubs.ShadowVpnBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class])
class StartTest {

    @Test
    fun opensOnHomeTab() {
        DataStore.serverAddress = "http://127.0.0.1:9"
        AndroidHost.boot()
        val activity = Robolectric.buildActivity(MainActivitys::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.status_textView)
        assertTrue(AndroidHost.runUntil { status.text == activity.getString(R.string.unconnected) })
        assertEquals(activity.getString(R.string.connect), activity.findViewById<MaterialButton>(R.id.connect_btn).text)
        assertTrue(DataStore.clientInfo.contains("Android"))
    }
}
