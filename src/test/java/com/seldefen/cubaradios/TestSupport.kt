package com.seldefen.cubaradios

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (and lets background threads work) until the condition holds. */
fun waitUntil(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Starts the app as Android does and waits for the radios screen to list the radios. */
fun startApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil { activity.radios().childCount > 0 }
    return activity
}

fun MainActivity.radios(): RecyclerView = findViewById(R.id.rvRadios)

/** The texts of the given view id in the rows that the radios screen shows, in order. */
fun MainActivity.rowTexts(id: Int): List<String> = radios().run {
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
