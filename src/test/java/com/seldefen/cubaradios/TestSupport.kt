package com.seldefen.cubaradios

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.seldefen.cubaradios.audioplayer.AudioPlayerViewModel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.math.abs

/** Runs the main looper (and lets background threads work) until the condition holds. */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        // Throws IllegalStateException once the time runs out, so a test fails rather than hangs.
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        // Moves the main looper's clock 100 ms ahead so delayed posts run. The sleep gives
        // background threads real time to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Starts the app as Android does and waits for the radios screen to list the radios. */
fun startApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Rows exist only after the adapter has been filled and laid out.
    waitUntil { activity.radios().childCount > 0 }
    return activity
}

/** The radios screen's rows; none while another screen shows. */
fun MainActivity.radios(): RecyclerView = findViewById(R.id.rvRadios) ?: RecyclerView(this)

/** Whether the menu is open, once the drawer has run the frames of its slide. */
fun MainActivity.menuOpen(open: Boolean) = findViewById<DrawerLayout>(R.id.drawerLayout).run {
    computeScroll()
    isOpen == open
}

/** The texts of the given view id in the rows that the radios screen shows, in order. */
fun MainActivity.rowTexts(id: Int): List<String> = radios().run {
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
}

/**
 * A missing view throws NullPointerException rather than giving null.
 */
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

val GOLD_STAR = Color.rgb(245, 166, 35)

/**
 * Gives the same instance on each call while the activity lives.
 */
fun MainActivity.player() = ViewModelProvider(this)[AudioPlayerViewModel::class.java]

/** Picks the first radio, waits for the stream to name the track and opens the details with track. */
fun MainActivity.openTrack(title: String) {
    // Picks a radio only when none plays, so later calls keep the current radio.
    if (player().currentRadio.value == null) pick(0)
    waitUntil(30) { player().currentTrack.value?.title == title }
    // Keeps the old fragment so the wait ends only on a new screen, not on the title of one
    // already shown.
    val before = screen()
    findViewById<View>(R.id.lPlayer).performClick()
    waitUntil { screen() !== before && screen().view?.findViewById<TextView>(R.id.tvTrackTitle)?.text?.isNotEmpty() == true }
}

/** Taps a row of the radios screen and waits for the details to open. */
fun MainActivity.pick(row: Int) {
    radios().getChildAt(row).findViewById<View>(R.id.clRadioItem).performClick()
    waitUntil { findViewById<View?>(R.id.tvRadioName) != null }
}

/** The fragment that the navigation host shows. */
fun MainActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.navHost)!!.childFragmentManager.fragments.last()

/**
 * Null when the drawable is not a bitmap, so shows() then answers false.
 */
fun ImageView.centerPixel() = (drawable as? BitmapDrawable)?.bitmap?.run { getPixel(width / 2, height / 2) }

/** Whether the image view shows the storage image (its colour, give or take the decoder's rounding). */
fun ImageView.shows(path: String): Boolean {
    // Reads the file under the default folder and ignores storage.dir.
    val expected = File("stubs/data/storage/anonymous/$path").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }.getPixel(0, 0)
    val actual = centerPixel() ?: return false
    // Shifts of 16, 8 and 0 compare red, green and blue, ignoring alpha. For example, 0xFF8040
    // against 0xFE8142 differs by 1, 1 and 2 and passes.
    return listOf(16, 8, 0).all { abs((actual shr it and 255) - (expected shr it and 255)) <= 2 }
}
