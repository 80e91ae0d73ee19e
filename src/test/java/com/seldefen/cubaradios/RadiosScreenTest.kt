/*
 * Exercises the radios screen on a tall screen. It covers list rows with ads, storage images and
 * unavailable marks, and the drawer switching between grid and list. It also covers picking and
 * highlighting, the favourite star and its database row, the list adapter's ad-aware positions,
 * and the spacing decoration.
 */
package com.seldefen.cubaradios

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.seldefen.cubaradios.database.AppDatabaseBuilder
import com.seldefen.cubaradios.domain.Radio
import com.seldefen.cubaradios.radios.adapter.RadioListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RadiosScreenTest {
    @Test
    fun listShowsAdsStorageImagesAndUnavailableMarks() {
        val activity = startApp()
        // Two ad rows must show, each with this headline.
        waitUntil { activity.rowTexts(R.id.ad_headline) == listOf("Sponsored radio", "Sponsored radio") }
        val row = { position: Int -> activity.radios().getChildAt(position) }
        // With an ad at position 4, child 5 is the fifth radio, whose thumbnail loads from
        // storage.
        waitUntil { row(5).findViewById<ImageView>(R.id.ivRadioItemImage).shows("thumbnails/cmbf.webp") }
        // Of rows 5 and 6, the first radio hides its unavailable mark and the next shows it.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), (5..6).map { row(it).findViewById<View>(R.id.ivRadioItemUnavailable).visibility })
    }

    @Test
    fun menuSwitchesBetweenGridAndList() {
        val activity = startApp()
        activity.findViewById<View>(R.id.btnMenu).performClick()
        waitUntil { activity.menuOpen(true) }
        activity.findViewById<View>(R.id.tvMenuGrid).performClick()
        waitUntil { activity.radios().layoutManager is GridLayoutManager && activity.menuOpen(false) }
        waitUntil { activity.radios().getChildAt(0).findViewById<ImageView>(R.id.ivRadioItemImage).shows("fullsize/rebelde.webp") }
        // The grid holds all nine radios and no ad rows.
        assertEquals(9, activity.rowTexts(R.id.tvRadioItemName).size)
        activity.openMenu()
        activity.findViewById<View>(R.id.tvMenuList).performClick()
        waitUntil { activity.radios().layoutManager is LinearLayoutManager && activity.rowTexts(R.id.tvRadioItemName).size == 9 }
    }

    @Test
    fun pickingARadioOpensItsDetailsAndHighlightsIt() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(1)
        assertEquals("Radio Reloj", activity.window.decorView.text(R.id.tvRadioName))
        // A plain pick opens the details without the track panel.
        assertEquals(null, activity.findViewById<View?>(R.id.lTrackInfo))
        activity.onBackPressed()
        waitUntil { activity.radios().childCount > 1 }
        val background = { row: Int -> (activity.radios().getChildAt(row).background as GradientDrawable).color!!.defaultColor }
        // After Back, the picked row 1 carries the accent colour and row 0 the primary one.
        assertEquals(listOf(R.color.colorPrimary, R.color.colorAccent).map(activity::getColor), listOf(background(0), background(1)))
    }

    @Test
    fun starTogglesTheFavourite() {
        val activity = startApp()
        val star = { activity.radios().getChildAt(2).findViewById<ImageView>(R.id.ibRadioItemFavorite) }
        star().performClick()
        waitUntil { star().centerPixel() == GOLD_STAR }
        val db = AppDatabaseBuilder.build(activity).openHelper.readableDatabase
        // The star's write reaches the table: favorized is stored as 1 for the third row's radio.
        db.query("SELECT favorized FROM radios WHERE id = 'progreso'").use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        star().performClick()
        waitUntil { star().centerPixel() != GOLD_STAR }
    }

    @Test
    fun adapterPositionsSkipTheAds() {
        val adapter = RadioListAdapter(Glide.with(RuntimeEnvironment.getApplication()).asDrawable())
        val radios = (0 until 9).map { Radio("r$it", "", "", "", "", false, "", false, "") }
        adapter.submitList(radios)
        adapter.setRadios(radios)
        // Ads sit at positions 4 and 9, after each run of four radios, so nine radios take 11
        // positions.
        assertEquals(listOf(4, 9), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 })
        assertEquals(11, adapter.itemCount)
        // Preloading maps positions past the ads: position 5 yields r4 and position 10 yields r8.
        assertEquals(listOf("r4", "r8"), listOf(5, 10).map { adapter.getPreloadItems(it)[0].path.substringAfterLast('/').removeSuffix(".webp") })
        val changed = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changed += positionStart }
        })
        adapter.setSelectedId("r4")
        adapter.setSelectedId("r8")
        // Selecting r4 changes position 5. Switching to r8 changes the new position 10 and then
        // the old 5.
        assertEquals(listOf(5, 10, 5), changed)
    }

    @Test
    fun spacingGoesAroundRowsAndOnTopOfTheFirstOnly() {
        val list = startApp().radios()
        val offsets = { row: Int -> Rect().also { list.getItemDecorationAt(0).getItemOffsets(it, list.getChildAt(row), list, RecyclerView.State()) } }
        val s = (8 * list.resources.displayMetrics.density).toInt()
        // Every row gets s on the left, right and bottom; only the first row also gets s on top.
        assertEquals(listOf(Rect(s, s, s, s), Rect(s, 0, s, s)), listOf(offsets(0), offsets(1)))
    }
}
