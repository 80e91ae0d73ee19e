package com.seldefen.cubaradios

import android.graphics.Color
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
import org.junit.Assert.assertTrue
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
    private val star = Color.rgb(245, 166, 35)

    @Test
    fun listShowsAdRowsAndStorageImages() {
        val activity = startApp()
        waitUntil { activity.rowTexts(R.id.ad_headline).size == 2 }
        val list = activity.radios()
        assertEquals(listOf(4, 9), (0 until list.childCount).filter { list.getChildAt(it).findViewById<View?>(R.id.ad_headline) != null })
        assertEquals("Sponsored radio", list.getChildAt(9).text(R.id.ad_headline))
        val image = list.getChildAt(5).findViewById<ImageView>(R.id.ivRadioItemImage)
        waitUntil { image.shows("thumbnails/cmbf.webp") }
        assertEquals(View.VISIBLE, list.getChildAt(6).findViewById<View>(R.id.ivRadioItemUnavailable).visibility)
        assertEquals(View.INVISIBLE, list.getChildAt(5).findViewById<View>(R.id.ivRadioItemUnavailable).visibility)
    }

    @Test
    fun menuSwitchesBetweenGridAndList() {
        val activity = startApp()
        activity.findViewById<View>(R.id.btnMenu).performClick()
        waitUntil { activity.menuOpen(true) }
        activity.findViewById<View>(R.id.tvMenuGrid).performClick()
        waitUntil { activity.radios().layoutManager is GridLayoutManager && activity.radios().childCount == 9 }
        waitUntil { activity.menuOpen(false) }
        val image = activity.radios().getChildAt(0).findViewById<ImageView>(R.id.ivRadioItemImage)
        waitUntil { image.shows("fullsize/rebelde.webp") }
        activity.openMenu()
        activity.findViewById<View>(R.id.tvMenuList).performClick()
        waitUntil { activity.radios().layoutManager is LinearLayoutManager && activity.rowTexts(R.id.tvRadioItemName).size == 9 }
    }

    @Test
    fun pickingARadioOpensItsDetailsAndHighlightsIt() = StubServer().configure().use {
        val activity = startApp()
        activity.pick(1)
        assertEquals("Radio Reloj", activity.window.decorView.text(R.id.tvRadioName))
        assertTrue(activity.findViewById<View?>(R.id.lTrackInfo) == null)
        activity.onBackPressed()
        waitUntil { activity.radios().childCount > 1 }
        val background = { row: Int -> (activity.radios().getChildAt(row).background as GradientDrawable).color!!.defaultColor }
        assertEquals(activity.getColor(R.color.colorAccent), background(1))
        assertEquals(activity.getColor(R.color.colorPrimary), background(0))
    }

    @Test
    fun starTogglesTheFavourite() {
        val activity = startApp()
        val starOf = { activity.radios().getChildAt(2).findViewById<ImageView>(R.id.ibRadioItemFavorite) }
        starOf().performClick()
        waitUntil { starOf().centerPixel() == star }
        val db = AppDatabaseBuilder.build(activity).openHelper.readableDatabase
        db.query("SELECT favorized FROM radios WHERE id = 'progreso'").use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        starOf().performClick()
        waitUntil { starOf().centerPixel() != star }
    }

    @Test
    fun adapterMapsPositionsAroundTheAds() {
        val adapter = RadioListAdapter(Glide.with(RuntimeEnvironment.getApplication()).asDrawable())
        val radios = (0 until 9).map { Radio("r$it", "n$it", "", "", "", false, "", false, "") }
        adapter.submitList(radios)
        adapter.setRadios(radios)
        assertEquals(11, adapter.itemCount)
        assertEquals(listOf(4, 9), (0 until 11).filter { adapter.getItemViewType(it) == 1 })
        assertTrue(adapter.getPreloadItems(10)[0].toString().endsWith("/r8.webp"))
        assertTrue(adapter.getPreloadItems(5)[0].toString().endsWith("/r4.webp"))
        val changed = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changed += positionStart }
        })
        adapter.setSelectedId("r4")
        adapter.setSelectedId("r8")
        assertEquals(listOf(5, 10, 5), changed)
    }

    @Test
    fun spacingGoesAroundRowsAndOnTopOfTheFirstOnly() {
        val list = startApp().radios()
        val offsets = { row: Int -> Rect().also { list.getItemDecorationAt(0).getItemOffsets(it, list.getChildAt(row), list, RecyclerView.State()) } }
        val spacing = offsets(0).left
        assertTrue(spacing > 0)
        assertEquals(Rect(spacing, spacing, spacing, spacing), offsets(0))
        assertEquals(Rect(spacing, 0, spacing, spacing), offsets(1))
    }
}
