/*
 * The start command (see README): launches MainActivitys the way Android would, under Robolectric,
 * with the backend and content-host stand-ins running, then writes a screenshot of the screen to
 * target/start.png and prints the texts on it. Not a test: surefire runs it only when named.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.nekohasekai.sagernet.database.DataStore
import io.nekohasekai.sagernet.ui.MainActivitys
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts both servers, points DataStore at the backend, launches MainActivitys and runs it for
 * three seconds. It then saves the decor view as target/start.png and prints the visible non-blank
 * texts; the servers stop even on failure.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class], qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val hosts = ContentHosts().start()
        val backend = Backend().start()
        try {
            DataStore.serverAddress = backend.url()
            AndroidHost.boot()
            val main = Robolectric.buildActivity(MainActivitys::class.java).setup().get()
            AndroidHost.runUntil(3000)
            val screen = main.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val file = File("target/start.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
            println("Texts on the screen:")
            texts(screen)
        } finally {
            backend.stop()
            hosts.stop()
        }
    }

    private fun texts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
