package com.selterex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.ui.activities.MainActivity
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host: the stub scores server on a free loopback port, then the launcher
 * activity under Robolectric. Prints the toolbar title and one line per list row, and saves a
 * screenshot to target/screenshot.png. Not a test (the name keeps `mvn test` from running it):
 * `mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        val server = TestData.startStubAndLoad()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Runs the main-looper work posted during setup, so the toolbar and list hold the
            // loaded data.
            shadowOf(Looper.getMainLooper()).idle()

            println("Server: ${server.url()}")
            println("Title: ${activity.findViewById<TextView>(R.id.toolbarTitle).text.oneLine()}")
            val list = activity.findViewById<RecyclerView>(R.id.gameList)
            val adapter = list.adapter!!
            // Rows are built by hand, so all of them print, not only those that would fit on
            // screen.
            for (position in 0 until adapter.itemCount) {
                val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
                adapter.bindViewHolder(holder, position)
                val row = holder.itemView
                println("%2d %s: %s".format(position, row.javaClass.simpleName, texts(row).joinToString(" | ")))
            }

            val metrics = activity.resources.displayMetrics
            val decor = activity.window.decorView
            // The decor view has no size until it is measured and laid out. The qualifiers give
            // 360x640 dp at xxhdpi, which is 1080x1920 px.
            decor.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File("target/screenshot.png")
            // PNG is lossless, so the quality argument of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            // Runs even when a step above throws, so the stub server's port is released.
            server.stop()
        }
    }

    /** The non-blank texts of the visible text views in [view], in layout order. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts, such as a lone space, are dropped so they print nothing.
        view is TextView -> listOf(view.text.oneLine()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A null text becomes the string "null", since toString on a null receiver gives that.
     */
    private fun CharSequence?.oneLine() = toString().replace("\n", " / ")
}
